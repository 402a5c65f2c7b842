/*
 * Lists offline courses with pull-to-refresh and load more. requestData serves both paths: a
 * refresh asks for offset 0 and replaces the list, and load more asks from the current row count
 * and appends. A tap opens the offline course detail with the course id.
 */
package com.beltevan.phone.android.business.course.offline.list

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.course.OfflineCourse
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

/**
 * Offline courses, loaded in pages of 20; tapping one opens its offline course detail.
 */
@Route(path = "/course/offlineCourseList")
class OfflineCourseListActivity : BaseActivity() {

    /**
     * The adapter is created on first use, from initView, and starts empty.
     */
    private val adapter: OfflineCourseAdapter by lazy { OfflineCourseAdapter(arrayListOf()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list)
        supportActionBar?.setTitle(R.string.course_offline_list_title)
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
            (adp.data[position] as? OfflineCourse)?.let {
                // OfflineCourseDetailActivity reads this "id" extra into courseId.
                ARouter.getInstance().build("/course/offlineCourseDetail")
                    .withInt("id", it.id)
                    .navigation(this@OfflineCourseListActivity)
            }
        }
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.setColorSchemeResources(R.color.colorPrimary)
        // A pull reloads from offset 0 and replaces the list.
        swipe.setOnRefreshListener { requestData(false) }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load more stays off during the request so no second request starts for the same
            // offset.
            adapter.loadMoreModule.isEnableLoadMore = false
            val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipe.isRefreshing = true
            val list = try {
                // The offset is the current row count on load more. For example, 40 rows shown
                // asks for offset 40; a refresh asks for 0.
                CourseRepository.courseService.getOfflineCourseList(
                    if (isLoadMore) adapter.data.size else 0
                ).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                // A failure is logged and yields null, so the list stays as it was.
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipe.isRefreshing = false
            if (list != null) {
                if (isLoadMore) adapter.addData(list) else adapter.setList(list)
                // Fewer than 20 rows means no more pages. For example, 7 rows ends load more.
                if (list.size < 20) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }
}
