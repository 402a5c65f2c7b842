/*
 * Shows the articles the current user has liked, in a list that supports pull-to-refresh and
 * paging. requestData handles both cases. A refresh uses offset 0 and replaces the list. A
 * load-more uses the current item count as the offset and appends the new items. showList treats
 * any page shorter than 20 items as the last one. Tapping an article opens its detail page by id.
 */
package com.beltevan.phone.android.business.mine.like

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

@Route(path = "/main/myLike")
class MyLikeActivity : BaseActivity() {
    private val rvList get() = findViewById<RecyclerView>(R.id.rvList)
    private val swipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    /**
     * The adapter starts with an empty list and is created on first use in initView.
     */
    private val adapter by lazy { InformationAdapter(ArrayList()) }

    private fun initView() {
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }
        // Only ArticleDetailEntity items navigate to a detail page; taps on any other item type do
        // nothing.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position]
            if (item is ArticleDetailEntity) {
                ARouter.getInstance().build("/article/articleDetail")
                    .withSerializable("id", item.id)
                    .navigation(this)
            }
        }
        swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {
                requestData(false)
            }
        }
    }

    private fun showList(list: List<ArticleDetailEntity>, isLoadMore: Boolean) {
        // On a refresh the old items are cleared before the new page is added, so stale entries do
        // not stay at the top.
        if (!isLoadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)
        // 不足一页说明没有更多数据
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more is switched off while a request runs, so scrolling to the end cannot start
            // a second overlapping page request.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            val loadOffset = if (loadMore) {
                // The offset is the number of items already shown; after 40 loaded items, the next
                // request asks from offset 40.
                adapter.data.size
            } else {
                0
            }
            // On failure the error is logged and the list is left unchanged, though load-more is
            // still re-enabled below.
            val result = try {
                MineRepository.mineService.myLikedArticle(loadOffset).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            result?.let {
                showList(it, loadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_like)
        initView()
        // The first load runs as a refresh from offset 0.
        requestData(false)
    }
}
