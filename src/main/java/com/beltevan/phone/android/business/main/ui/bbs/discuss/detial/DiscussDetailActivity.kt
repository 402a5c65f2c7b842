/*
 * Shows one forum post with its comments. The post fills a header view above the comment list. A
 * refresh loads the post detail, whose comments are the first page, and load more fetches further
 * comments by offset. Likes update the shared detail object and the header. replyComment decides
 * which comment a new post answers. The screen finishes at once when the injected id is invalid.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.detial

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.data.CommentBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.business.main.ui.bbs.data.BbsRepository
import com.beltevan.phone.android.business.main.ui.bbs.data.DiscussDetailEntity
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.hideSoftInputFromWindow
import com.beltevan.phone.android.ui.helper.ymdhmsToYmd
import com.beltevan.phone.android.utils.ClickUtils
import app.toast.ToastManager
import common.kit.base.ext.number.isValidId
import kotlinx.coroutines.launch

/**
 * A post with its comments: the post is the list header, comments page in by 20, the like count
 * likes the post, the input sends a comment (to the tapped comment when one was tapped).
 */
@Route(path = "/main/discussDetail")
class DiscussDetailActivity : BaseActivity() {

    /**
     * Set from the "id" extra by ARouter's inject before onCreate reads it.
     */
    @Autowired(name = "id")
    @JvmField
    var discussId: Int = 0

    /**
     * The last loaded post; likes change its is_liked and show_like_count in place.
     */
    private var detail: DiscussDetailEntity? = null
    /**
     * The comment the next post replies to; null means a reply to the post itself.
     */
    private var replyComment: Comment? = null
    /**
     * Inflated once in initView and kept as the adapter's header, so showDetail can refill it.
     */
    private lateinit var headerView: View

    private val adapter: DiscussCommentAdapter by lazy { DiscussCommentAdapter(lifecycleScope, ArrayList()) }

    /**
     * These getters look up the view on each access.
     */
    private val swipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    private val etInput get() = findViewById<EditText>(R.id.etInput)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection precedes the id check, so discussId holds the intent value.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discuss_detail)
        if (!discussId.isValidId) {
            ToastManager.showToastText("页面参数错误")
            finish()
            return
        }
        initView()
        requestData(false)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        headerView = View.inflate(this, R.layout.item_header_discuss_detail, null)
        // The header stays above the comment rows through setList and addData.
        adapter.addHeaderView(headerView)
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(this@DiscussDetailActivity)
            adapter = this@DiscussDetailActivity.adapter
        }
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        // The tapped comment becomes the reply target, and the hint names its author.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            replyComment = item
            etInput.hint = "回复" + item.member_info.nick + "："
        }
        // Tapping the comment count returns to commenting on the post itself.
        headerView.findViewById<TextView>(R.id.tvCommentCount).setOnClickListener {
            replyComment = null
            etInput.hint = getString(R.string.bbs_comment_hint)
        }
        headerView.findViewById<TextView>(R.id.tvLikeCount).setOnClickListener { onLikeClick() }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener { requestData(false) }
        etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // The keyboard closes on any send action, even when the text is blank.
                etInput.hideSoftInputFromWindow()
                val content = etInput.text.toString().trim()
                if (content.isNotEmpty()) {
                    sendComment(content)
                }
            }
            // Returning false leaves the action unconsumed.
            false
        }
    }

    /**
     * Serves both refresh and load more; the swipe spinner and load more are turned off and on
     * around the request.
     */
    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            swipeRefreshLayout.isRefreshing = true
            adapter.loadMoreModule.isEnableLoadMore = false
            var data: List<Comment>? = null
            // A refresh reloads the whole post, and its embedded comments become the first page.
            if (!loadMore) {
                detail = try {
                    BbsRepository.getBbsService().getPostDetail(discussId).getDataSafe()
                } catch (e: Exception) {
                    Logger.e("getPostDetail error e=" + e.message)
                    null
                }
                // On failure detail becomes null, and the header keeps its old content.
                detail?.let { showDetail(it) }
                data = detail?.comments
            } else {
                data = try {
                    // Load more asks for comments from the current row count. For example, 20 rows
                    // shown gives offset 20.
                    CoreRepository.coreService.getCommentList("post", discussId, adapter.data.size).getDataSafe()
                } catch (e: Exception) {
                    Logger.e("getCommentList error e=" + e.message)
                    null
                }
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout.isRefreshing = false
            // With no data, load more is marked complete rather than ended, so a later scroll can
            // try again.
            if (data == null) {
                adapter.loadMoreModule.loadMoreComplete()
                return@launch
            }
            if (!loadMore) {
                adapter.setList(data)
            } else {
                adapter.addData(data)
            }
            // A page under 20 rows is the last. For example, 12 embedded comments end paging right
            // after the refresh.
            if (data.size < 20) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    /**
     * Fills the header from the post: avatar, name, date, text, optional picture, comment count
     * and like state.
     */
    private fun showDetail(data: DiscussDetailEntity) {
        val avatar = headerView.findViewById<ImageView>(R.id.ivAvatar)
        Glide.with(avatar).load(data.member_info.avatar_url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.drawable.bbs_avatar_def)
            .into(avatar)
        headerView.findViewById<TextView>(R.id.tvUserName).text = data.member_info.nick
        // The timestamp is shown as a year-month-day date only.
        headerView.findViewById<TextView>(R.id.tvCreateTime).text = data.created_at.ymdhmsToYmd()
        headerView.findViewById<TextView>(R.id.tvContent).text = data.content
        val picture = headerView.findViewById<ImageView>(R.id.ivPicture)
        // A post without a picture hides the image view entirely.
        if (data.pic_url.isNullOrEmpty()) {
            picture.visibility = View.GONE
        } else {
            picture.visibility = View.VISIBLE
            Glide.with(picture).load(data.pic_url).into(picture)
        }
        headerView.findViewById<TextView>(R.id.tvCommentCount).text = data.show_comment_count.toString()
        updateLikeView(data)
    }

    private fun updateLikeView(data: DiscussDetailEntity) {
        val likeCount = headerView.findViewById<TextView>(R.id.tvLikeCount)
        likeCount.text = data.show_like_count.toString()
        // isSelected switches the like view to its liked state.
        likeCount.isSelected = data.is_liked
    }

    /**
     * Toggles the like on the loaded post. The local count changes only after the server call
     * succeeds.
     */
    private fun onLikeClick() {
        // Nothing happens before the post has loaded.
        val data = detail ?: return
        // Rapid repeat taps are ignored, so a toggle cannot start twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        lifecycleScope.launch {
            val body = LikeBody(discussId, "post")
            // The current state picks the call. For example, an unliked post with 5 likes becomes
            // liked with 6 once giveLike returns true.
            if (!data.is_liked) {
                if (CoreRepository.giveLike(this@DiscussDetailActivity, body)) {
                    data.is_liked = true
                    data.show_like_count++
                }
            } else {
                if (CoreRepository.cancelLike(this@DiscussDetailActivity, body)) {
                    data.is_liked = false
                    data.show_like_count--
                }
            }
            // The header is redrawn whether or not the call succeeded.
            updateLikeView(data)
        }
    }

    private fun sendComment(content: String) {
        lifecycleScope.launch {
            // The reply target's id, or null, travels with the post id and type "post".
            val body = CommentBody(discussId, "post", content, replyComment?.id)
            val newComment = CoreRepository.commitComment(this@DiscussDetailActivity, body)
            if (newComment != null) {
                // The new comment is appended at the end of the list.
                adapter.addData(newComment)
                etInput.setText("")
            }
        }
    }
}
