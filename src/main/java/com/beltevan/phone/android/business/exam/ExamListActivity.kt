/*
 * Shows a paged list of exams loaded from CoreRepository. onCreate builds the views through
 * initView and then starts the first request. requestData blocks load-more and shows the spinner
 * while it fetches, then restores both and hands any non-null page to updateData. On refresh
 * updateData replaces the whole list, and on load-more it appends. Tapping a row opens that
 * entity's app_url through JumpManager.
 */
package com.beltevan.phone.android.business.exam

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.ExamEntity
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

@Route(path = "/exam/examList")
class ExamListActivity : BaseActivity() {
    /**
     * Built on first access in initView with an empty list, which refreshes clear and load-more
     * pages extend.
     */
    private val adapter: ExamAdapter by lazy {
        ExamAdapter(ArrayList())
    }

    private fun initView() {
        // 列表
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter

        // 加载更多
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // 加载更多
                requestData(true)
            }
        })

        // 列表点击
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The safe cast makes the tap do nothing when the item is not an ExamEntity.
                val entity = adapter.data[position] as? ExamEntity ?: return
                JumpManager.open(this@ExamListActivity, entity.app_url)
            }
        })

        // 下拉刷新
        val layout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        layout.setColorSchemeResources(R.color.colorPrimary)
        layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // 下拉刷新
                requestData(false)
            }
        })
    }

    private fun updateData(list: List<ExamEntity>, isLoadMore: Boolean) {
        if (!isLoadMore){
            adapter.data.clear()
        }

        adapter.addData(list)

        // A page shorter than 20 ends paging. For example, 12 items shows the end footer, while a
        // full 20 lets scrolling request another page.
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Turning load-more off for the duration of the request keeps scrolling from starting
            // a second, overlapping fetch.
            adapter.loadMoreModule.isEnableLoadMore = false

            val layout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            layout.isRefreshing = true

            // Load-more continues from the current item count, so with 40 rows shown it requests
            // offset 40. A refresh restarts from 0.
            val offset = if (isLoadMore) {
                adapter.data.size
            } else {
                0
            }

            val list = try {
                val response = CoreRepository.coreService.getExamList(offset)
                response.getDataSafe()
            } catch (e: Exception) {
                Logger.log("getDataSafe error e=${e.message}")
                null
            }

            // 刷新结束
            adapter.loadMoreModule.isEnableLoadMore = true
            layout?.isRefreshing = false

            if (list != null) {
                updateData(list, isLoadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_list)

        initView()

        requestData(false)
    }
}
