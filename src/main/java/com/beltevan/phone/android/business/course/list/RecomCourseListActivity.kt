/*
 * Lists recommended courses with pull-to-refresh and load more. requestData serves both paths: a
 * refresh asks for offset 0 and replaces the list, and load more asks from the current row count
 * and appends. A tap routes to the course detail with the course id.
 */
package com.beltevan.phone.android.business.course.list

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.mine.collection.MyCollectionAdapter
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

/**
 * Recommended courses, loaded in pages of 20; tapping one opens its course detail.
 */
@Route(path = "/course/courseList")
class RecomCourseListActivity : BaseActivity() {

    /**
     * The adapter is shared with the collection screen, and its rows are CourseDetailEntity items.
     */
    private val adapter: MyCollectionAdapter by lazy { MyCollectionAdapter(arrayListOf()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list)
        supportActionBar?.setTitle(R.string.course_recom_list_title)
        initView()
        requestData(false)
    }

    private fun initView() {
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        // Load more appends the page after the rows already shown.
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        adapter.setOnItemClickListener { adp, _, position ->
            (adp.data[position] as? CourseDetailEntity)?.let {
                // The detail page reads the course id from the "id" extra.
                ARouter.getInstance().build("/home/courseDetail")
                    .withInt("id", it.id)
                    .navigation(this@RecomCourseListActivity)
            }
        }
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.setColorSchemeResources(R.color.colorPrimary)
        // A pull refreshes from offset 0 and replaces the list.
        swipe.setOnRefreshListener { requestData(false) }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load more is disabled during the request so it cannot overlap with itself; it is
            // turned back on when the request ends.
            adapter.loadMoreModule.isEnableLoadMore = false
            val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipe.isRefreshing = true
            val list = try {
                // The offset is the row count on load more and 0 otherwise. For example, 20 rows
                // shown asks for offset 20.
                CourseRepository.courseService.getRecomCourses(
                    if (isLoadMore) adapter.data.size else 0
                ).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                // A failure logs and yields null, so the shown rows and the paging state stay
                // unchanged.
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipe.isRefreshing = false
            if (list != null) {
                if (isLoadMore) adapter.addData(list) else adapter.setList(list)
                // Fewer than 20 rows marks the end. A full page of 20 lets the next scroll try
                // again.
                if (list.size < 20) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }
}
