/*
 * Shows the user's liked courses as a paged list with pull-to-refresh and load-more. onCreate
 * inflates the layout, wires the list, refresh and click handlers in initView, then starts the
 * first load. Every load goes through requestData, which fetches one page from MineRepository and
 * passes it to applyList; applyList replaces or appends rows and tells the load-more module
 * whether more pages remain. The adapter's own data list is the paging state, because its size is
 * the offset for the next page.
 */
package com.beltevan.phone.android.business.mine.collection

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
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

@Route(path = "/main/myCollection")
class MyCollectionActivity : BaseActivity() {
    /**
     * Looked up through findViewById on every access, so these can only be used after
     * setContentView in onCreate.
     */
    private val rvList get() = findViewById<RecyclerView>(R.id.rvList)
    private val swipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    /**
     * Starts empty and holds every row shown, so requestData can use its size as the next offset.
     */
    private val adapter: MyCollectionAdapter by lazy { MyCollectionAdapter(arrayListOf()) }

    private fun initView() {
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        // Reaching the end of the list fetches and appends the next page instead of replacing the
        // rows.
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        adapter.setOnItemClickListener { adp, _, position ->
            (adp.data[position] as? CourseDetailEntity)?.let {
                ARouter.getInstance().build("/home/courseDetail")
                        .withInt("id", it.id)
                        .navigation(this@MyCollectionActivity)
            }
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            requestData(false)
        }
    }

    private fun applyList(list: List<CourseDetailEntity>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            // A refresh drops the old rows so that the first page replaces them instead of being
            // added after them.
            adapter.data.clear()
        }
        adapter.addData(list)
        // A page shorter than 20 items means there is nothing more to load
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more is off while a request runs, so scrolling to the end cannot start an
            // overlapping request; it is turned back on whether the call succeeds or fails.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // The offset is the number of rows already shown. After two full pages of 20, the next
            // load-more asks from 40; a refresh always starts at 0.
            val offset = if (isLoadMore) {
                adapter.data.size
            } else {
                0
            }
            val list = try {
                MineRepository.mineService.myLikedCourse(offset).getDataSafe()
            } catch (e: Exception) {
                // Any exception is logged and becomes null, so a failed request leaves the current
                // rows unchanged.
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            list?.let {
                applyList(it, isLoadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)
        initView()
        // The first load counts as a refresh, starting at offset 0.
        requestData(false)
    }
}
