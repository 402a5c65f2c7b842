/*
 * Shows one author's videos in a two-column grid with pull-to-refresh and paged load-more. The
 * author id and display name come in as ARouter route extras, and an invalid id closes the
 * activity. Both refresh and load-more go through requestData, which fetches a page in
 * lifecycleScope. It hands the result to applyVideos, which either replaces or appends the adapter
 * data and decides whether more pages remain. Tapping an item opens the video detail route with
 * that item's id.
 */
package com.beltevan.phone.android.business.video

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.business.main.ui.course.adapter.VideoAdvertAdapter
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch
import com.beltevan.phone.android.ui.helper.toast
import common.kit.base.ext.number.isValidId

@Route(path = "/main/authorAllVideo")
class AuthorAllVideoActivity : BaseActivity() {
    /**
     * Filled from the "id" extra by ARouter.inject and stays 0 unless the extra sets it; onCreate
     * closes the screen when isValidId fails for it.
     */
    @JvmField
    @Autowired(name = "id")
    var authorId = 0

    /** 名字  */
    @JvmField
    @Autowired(name = "name")
    var authorName: String = "他"

    private val adapter by lazy {
        VideoAdvertAdapter(arrayListOf(), R.layout.item_common_video)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Autowired注解提供自动解析设置
        ARouter.getInstance().inject(this)

        super.onCreate(savedInstanceState)
        // The check reads the injected id, so it has to follow ARouter.inject; on failure the
        // layout is never inflated and initView and requestData never run.
        if (!authorId.isValidId) {
            toast("页面参数错误")
            finish()
            return
        }
        setContentView(R.layout.activity_author_all_video)

        supportActionBar?.title = "${authorName}的全部视频"

        initView()
        requestData()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rvList).let {
            it.layoutManager = GridLayoutManager(this, 2)
            adapter.setGridSpanSizeLookup(SpanSizeLookup)
            it.adapter = adapter
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            (adapter.data[position] as? VideoAdvert)?.let {
                ARouter.getInstance().build("/course/videoDetail")
                    .withInt("id", it.id)
                    .navigation(this@AuthorAllVideoActivity)
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).let {
            it.setColorSchemeResources(R.color.colorPrimary)
            it.setOnRefreshListener { requestData() }
        }
    }

    private object SpanSizeLookup : GridSpanSizeLookup {
        override fun getSpanSize(
            gridLayoutManager: GridLayoutManager,
            viewType: Int,
            position: Int
        ): Int {
            // the load-more footer takes the full row
            return if (viewType == BaseQuickAdapter.LOAD_MORE_VIEW) 2 else 1
        }
    }

    private fun applyVideos(list: List<VideoAdvert>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)
        // A page shorter than 20 items is taken as the last one: 13 results call loadMoreEnd so
        // the footer stops requesting. Exactly 20 call loadMoreComplete, and the next scroll to
        // the end requests offset 20, the current item count.
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean = false) {
        lifecycleScope.launch {
            // Load-more is switched off while a request is in flight, so a scroll to the end
            // cannot start a second overlapping fetch.
            adapter.loadMoreModule.isEnableLoadMore = false
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            // Any exception from the call or from getDataSafe is logged and turned into null,
            // which leaves the current list untouched; the spinner and load-more are still reset
            // below.
            val videoList = try {
                CourseRepository.courseService.getAuthorAllVideo(
                    authorId, if (isLoadMore) adapter.data.size else 0
                ).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            if (videoList != null) {
                applyVideos(videoList, isLoadMore)
            }
        }
    }
}
