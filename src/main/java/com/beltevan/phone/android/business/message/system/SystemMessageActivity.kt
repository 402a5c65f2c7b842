/*
 * Lists system messages page by page, with pull-to-refresh and load-more, and opens the detail
 * screen for a tapped item. The first display, a refresh and a load-more all go through
 * requestData, which fetches from MessageService at an offset and passes the result to
 * onDataLoaded. A refresh requests offset 0 and replaces the adapter's items, while a load-more
 * uses the current item count as the offset and appends. A page with fewer than 20 items ends
 * load-more.
 */
package com.beltevan.phone.android.business.message.system

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.message.MessageRepository
import com.beltevan.phone.android.business.message.SystemMessageEntity
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

@Route(path = "/main/systemMessage")
class SystemMessageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_message)
        initView()
        requestData(false)
    }

    /**
     * Created when initView first uses it and starts empty; its item list is what the load-more
     * offsets are counted from.
     */
    private val adapter: SystemMessageAdapter by lazy {
        SystemMessageAdapter(arrayListOf())
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(this@SystemMessageActivity)
        }

        findViewById<RecyclerView>(R.id.rvList).apply {
            adapter = this@SystemMessageActivity.adapter
        }

        adapter.loadMoreModule.apply {
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    requestData(true)
                }
            })
        }

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.data[position]
                val entity = item as? SystemMessageEntity
                // The extra key message matches the Autowired field in MessageDetailActivity.
                ARouter.getInstance().build("/mine/messageDetail")
                    .withSerializable("message", entity)
                    .navigation(this@SystemMessageActivity)
            }
        })

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(
            R.color.colorPrimary
        )
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    requestData(false)
                }
            }
        )
    }

    /**
     * Example: a refresh that returns 20 items clears the list, adds the 20 and marks load-more
     * complete, so the next scroll requests offset 20; a page of 7 items would call loadMoreEnd
     * instead.
     */
    private fun onDataLoaded(data: List<SystemMessageEntity>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            adapter.data.clear()
        }
        adapter.addData(data)
        // 少于一页时没有更多数据
        if (data.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }


    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more is switched off here and back on after the request, which runs on both
            // success and failure.
            adapter.loadMoreModule.isEnableLoadMore = false
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            // Load-more continues after what is already shown, so 40 loaded items give offset 40;
            // a refresh starts again at 0.
            val offset = if (isLoadMore) adapter.data.size else 0
            // Any exception is logged and turned into null, so a failed call leaves the list
            // unchanged.
            val data = try {
                MessageRepository.messageService.getSystemMessage(offset).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            // A null result skips the update, but the spinner has already been stopped and
            // load-more turned back on above.
            if (data != null) {
                onDataLoaded(data, isLoadMore)
            }
        }
    }
}
