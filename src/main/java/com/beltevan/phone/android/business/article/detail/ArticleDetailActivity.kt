/*
 * Shows one article and its comment thread in a swipe-to-refresh list whose header holds the
 * article body, counters and a like control. onCreate injects the routed id, leaves on an invalid
 * one, then wires the views in initView (which inflates the header through setupHeader) before the
 * first requestData call. requestData fetches either the article with its first comments or a
 * further comment page and passes the result to bindComments. The fields articleDetail,
 * replyComment and headerView are shared between loading, liking, replying and sharing, so the
 * header must exist before any code reads it.
 */
package com.beltevan.phone.android.business.article.detail

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.article.ArticleApi
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.course.appraise.AppraiseAdapter
import com.beltevan.phone.android.business.data.ClickShareBody
import com.beltevan.phone.android.business.data.CommentBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.hideSoftInputFromWindow
import com.beltevan.phone.android.ui.helper.loadHtmlText
import com.beltevan.phone.android.ui.helper.setHtmlContent
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.support.share.ShareHelper
import com.beltevan.phone.android.support.share.SocializePlatform
import com.beltevan.phone.android.support.share.WebpageShareMedia
import com.beltevan.phone.android.utils.ClickUtils
import com.beltevan.phone.android.view.ClearEditText

import app.net.ApiFactory
import app.toast.ToastManager
import common.kit.base.ext.number.isValidId

import kotlin.properties.Delegates

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Registered under this route path so ARouter can open it, with the "id" extra injected into
 * articleId.
 */
@Route(path = "/article/articleDetail")
class ArticleDetailActivity : BaseActivity() {

    /**
     * Stays 0 until ARouter.inject runs in onCreate, which finishes the screen when the value
     * fails isValidId.
     */
    @Autowired(name = "id")
    @JvmField
    var articleId: Int = 0

    /**
     * Comment chosen as the reply target; null means a new comment goes to the article itself, and
     * its id is sent as the reply id in CommentBody.
     */
    private var replyComment: Comment? = null
    /**
     * Article from the last refresh, or null when that request threw; the share title and the
     * author reply hint read it.
     */
    private var articleDetail: ArticleDetailEntity? = null
    /**
     * Assigned in setupHeader; any read before that throws IllegalStateException from
     * Delegates.notNull.
     */
    private var headerView: View by Delegates.notNull()

    private val articleService: ArticleApi by lazy {
        ApiFactory.create(ArticleApi::class.java)
    }

    /**
     * Created once with an empty list; the header view and the load-more module are attached to
     * this same instance.
     */
    private val adapter: AppraiseAdapter by lazy {
        AppraiseAdapter(lifecycleScope, ArrayList())
    }


    // Loads the next page of comments.
    private fun loadMoreData() {
        requestData(true)
    }

    /**
     * A refresh replaces the list and, when an article arrived, the header; a load-more call only
     * appends.
     */
    private fun bindComments(loadMore: Boolean, header: ArticleDetailEntity?, data: List<Comment>) {
        // A failed refresh passes a null header, so the header keeps whatever it showed before.
        if (!loadMore && header != null) {
            setPageData(header)
        }
        if (!loadMore) {
            adapter.data.clear()
        }
        adapter.addData(data)
        // Fewer than 20 items means the server has no more: 13 comments calls loadMoreEnd and
        // stops paging, while exactly 20 calls loadMoreComplete and allows another request.
        if (data.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()

        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }

        if (data.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()

        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    // Loads the article with its first comments, or only further comments when loadMore is set.
    private fun requestData(loadMore: Boolean) {
        // Runs in lifecycleScope, so the request is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = true

            // Load-more stays off during the request, so scrolling cannot start another page
            // before this one is bound.
            adapter.loadMoreModule.isEnableLoadMore = false
            var data: List<Comment>? = null
            if (!loadMore) {
                // If this throws, articleDetail becomes null, data stays null and bindComments
                // clears the list by binding an empty one.
                try {
                    val articleRes = articleService.getArticleDetail(articleId, 0)
                    articleDetail = articleRes.getDataSafe()
                } catch (e: Exception) {
                    Logger.e("getDataSafe error e=" + e.message)
                    articleDetail = null
                }
                data = articleDetail?.comments
            } else {
                // adapter.data is cleared on every refresh, so paging starts again from 0. After
                // two full batches of 20 the next request asks from 40.
                val offset = adapter.data.size
                try {
                    val res = CoreRepository.coreService.getCommentList(
                        "article",
                        articleId,
                        offset
                    )
                    // On failure data stays null; the empty list bound below is under 20 and so
                    // ends paging.
                    data = res.getDataSafe()
                } catch (e: Exception) {
                    Logger.e("getDataSafe error e=" + e.message)
                }
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            bindComments(loadMore, articleDetail, data ?: ArrayList())
        }
    }

    /**
     * Posts the text as a reply to replyComment when one is set, otherwise to the article. A
     * comment returned by commitComment is appended at the end of the list, and a null result adds
     * nothing.
     */
    private fun sendComment(content: String) {
        lifecycleScope.launch {
            val body = CommentBody(
                articleId,
                "article",
                content,
                replyComment?.id
            )
            val newComment = CoreRepository.commitComment(this@ArticleDetailActivity, body)
            if (newComment != null) {
                adapter.addData(newComment)
            }
        }
    }

    /**
     * Fills the header from a freshly loaded article; the same detail text goes into both the
     * TextView and the web view.
     */
    private fun setPageData(data: ArticleDetailEntity) {
        val openCountTV = headerView.findViewById<TextView>(R.id.tvCollectionCount)
        openCountTV.text = data.share_count.toString()
        val commentCountTV = headerView.findViewById<TextView>(R.id.tvCommentCount)
        commentCountTV.text = data.show_comment_count.toString()

        val articleDescTV = headerView.findViewById<TextView>(R.id.tvArticleContent)
        articleDescTV.setHtmlContent(data.detail)

        val webView = headerView.findViewById<BridgeWebView>(R.id.webView)

        webView.loadHtmlText(data.detail)
        updateLikeView(data)

        val ed = findViewById<ClearEditText>(R.id.etInput)
        // Each refresh resets the input hint to the article author, replacing a hint set by
        // tapping a comment.
        ed.hint = "回复" + data.author + "："

        val likeLayout = headerView.findViewById<LinearLayout>(R.id.llLike)
        // The listener keeps the entity from this refresh and changes its like fields in place.
        likeLayout.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            lifecycleScope.launch {
                val body = LikeBody(articleId, "article")
                // The state is read before the call, so the local flag and count change only when
                // the server call returns true. For example, 5 likes while not liked becomes liked
                // with 6; the view is redrawn either way.
                val wasLiked = data.is_liked
                val likeRes = if (!wasLiked) {
                    CoreRepository.giveLike(this@ArticleDetailActivity, body)
                } else {
                    CoreRepository.cancelLike(this@ArticleDetailActivity, body)
                }
                if (likeRes) {
                    if (!wasLiked) {
                        data.is_liked = true
                        data.show_like_count++
                    } else {
                        data.is_liked = false
                        data.show_like_count--
                    }
                }
                updateLikeView(data)
            }
        }
    }

    /**
     * The title is the article title in brackets, or fixed text when nothing has loaded.
     */
    private fun shareArticle(media: SocializePlatform) {
        val title = if (null != articleDetail?.title) "【" + articleDetail?.title + "】" else "学公考知识，我推荐示例学堂"
        val url = ShareHelper.buildShareUrl("article", articleId)
        ShareHelper.share(this, WebpageShareMedia(url, null, title, ""), media)
        // The share click is reported right after the share call, in GlobalScope, so the report
        // does not depend on this activity staying alive.
        GlobalScope.launch {
            CoreRepository.clickShare(ClickShareBody(articleId, "article"))
        }
    }

    private fun updateLikeView(data: ArticleDetailEntity) {
        val likeTV = headerView.findViewById<TextView>(R.id.tvLikeCount)
        likeTV.text = data.show_like_count.toString()
        val ic = headerView.findViewById<TextView>(R.id.tvLikeCount)
        ic.isSelected = data.is_liked
    }

    private fun updateReplyHint(info: UserEntity) {
        val ed = findViewById<ClearEditText>(R.id.etInput)
        ed.hint = "回复" + info.nick + "："
    }

    private fun initView() {
        val backIcon = findViewById<ImageView>(R.id.ivBack)
        backIcon.setOnClickListener {
            onBackPressed()
        }
        val shareIcon = findViewById<ImageView>(R.id.ivShare)
        shareIcon.setOnClickListener {
            ShareHelper.showShareDialog(supportFragmentManager,
                { shareArticle(SocializePlatform.WEIXIN_CIRCLE) },
                { shareArticle(SocializePlatform.WEIXIN) })
        }
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.setColorSchemeResources(R.color.colorPrimary)
        swipe.setOnRefreshListener {
            requestData(false)
        }
        setupHeader()
        val ed = findViewById<ClearEditText>(R.id.etInput)
        // Only the send action posts the trimmed text; returning false lets the editor carry on
        // with its default handling.
        ed.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val etInput = findViewById<ClearEditText>(R.id.etInput)
                etInput.hideSoftInputFromWindow()
                val content = etInput.text.toString().trim()
                sendComment(content)
            }
            false
        }
        // Tapping a comment makes it the reply target and shows its author's nickname in the hint.
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val item = baseQuickAdapter.getItem(position)
            if (item is Comment) {
                replyComment = item
                updateReplyHint(item.member_info)
            }
        }
        val tvCommentCount = headerView.findViewById<TextView>(R.id.tvCommentCount)
        // Tapping the comment count makes the article the reply target again.
        tvCommentCount.setOnClickListener {
            replyComment = null
            val ed = findViewById<ClearEditText>(R.id.etInput)
            ed.hint = "回复${articleDetail?.author}："
        }
    }

    /**
     * Must run before any request, because setPageData and the like button read headerView.
     */
    private fun setupHeader() {
        headerView = View.inflate(this, R.layout.item_header_article_detail, null)
        adapter.addHeaderView(headerView)
        val rv = findViewById<RecyclerView>(R.id.rvList)
        rv.adapter = adapter
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        // Load-more requests use the current list size as the offset.
        adapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so articleId is already set when anything reads
        // it.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        // An invalid id shows a toast and closes the screen before any view is wired or data
        // requested.
        if (!articleId.isValidId) {
            ToastManager.showToastText("页面参数错误")
            finish()
            return
        }
        initView()
        requestData(false)
    }
}
