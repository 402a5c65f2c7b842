/*
 * Shows hot videos in a two-column grid filtered by category tabs, with pull-to-refresh and paging
 * by offset. onCreate builds the views, then requestCategories fetches the categories and adds one
 * tab each. Selecting a tab stores its id in categoryId and reloads through requestData. With no
 * categories, or when their request fails, requestData runs once with a null categoryId.
 * requestData remembers which category it asked for, so a late reply can be matched against the
 * current selection.
 */
package com.beltevan.phone.android.business.video.hotvideo

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.business.main.ui.course.adapter.VideoAdvertAdapter
import com.beltevan.phone.android.common.log.Logger
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch

/**
 * Hot videos: one tab per video category, a two-column grid (every seventh video full width),
 * pages of 20; tapping a video opens its detail.
 */
@Route(path = "/course/videoList")
class HotVideoListActivity : BaseActivity() {

    private val adapter by lazy {
        VideoAdvertAdapter(arrayListOf(), R.layout.item_common_video, true)
    }

    /** Selected category id; null (no categories) asks for all hot videos. */
    private var categoryId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_video_list)
        supportActionBar?.setTitle(R.string.hot_video_list_title)
        initView()
        requestCategories()
    }

    private fun initView() {
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = GridLayoutManager(this, 2)
        // Positions 6, 13, 20 and so on span both columns; every other position takes one.
        adapter.setGridSpanSizeLookup { _, _, position -> if (position % 7 == 6) 2 else 1 }
        rvList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        // Items that are not VideoAdvert are ignored.
        adapter.setOnItemClickListener { adp, _, position ->
            (adp.data[position] as? VideoAdvert)?.let {
                ARouter.getInstance().build("/course/videoDetail")
                    .withInt("id", it.id)
                    .navigation(this@HotVideoListActivity)
            }
        }
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.setColorSchemeResources(R.color.colorPrimary)
        // A refresh reloads the currently selected category from offset 0.
        swipe.setOnRefreshListener { requestData(false) }
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tags come from category ids in requestCategories; a tag that is not an Int gives
                // null.
                categoryId = tab.tag as? Int
                requestData(false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun requestCategories() {
        lifecycleScope.launch {
            val categories = try {
                CourseRepository.courseService.getVideoCategories().getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                null
            }
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            if (categories.isNullOrEmpty()) {
                // Without categories the grid shows all hot videos.
                requestData(false)
                return@launch
            }
            // Adding the first tab selects it, which loads its videos.
            categories.forEach {
                // The id is kept as the tab's tag so onTabSelected can read it back.
                tabLayout.addTab(tabLayout.newTab().setText(it.title).setTag(it.id))
            }
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        // For example, a load-more for category 3 that returns after category 5 was selected fails
        // the check below and is discarded.
        val requestedId = categoryId
        lifecycleScope.launch {
            adapter.loadMoreModule.isEnableLoadMore = false
            val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipe.isRefreshing = true
            val list = try {
                // The offset is the count of videos shown: with 40 in the grid, load-more asks for
                // offset 40, while a refresh or tab change asks for 0.
                CourseRepository.courseService.getHotVideos(
                    requestedId, if (isLoadMore) adapter.data.size else 0
                ).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                null
            }
            // Load-more and the spinner are reset even for a failed or discarded result.
            adapter.loadMoreModule.isEnableLoadMore = true
            swipe.isRefreshing = false
            // A result for a tab that is no longer selected is dropped.
            if (list != null && requestedId == categoryId) {
                if (isLoadMore) adapter.addData(list) else adapter.setList(list)
                // Fewer than 20 results mark the last page of this category.
                if (list.size < 20) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }
}
