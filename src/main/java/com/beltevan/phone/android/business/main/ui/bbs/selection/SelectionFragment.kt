/*
 * Lists goods with pull-to-refresh and load-more, both through requestData, and opens the detail
 * page for a tapped row. The load-more offset is the adapter's current row count, and a refresh
 * swaps all rows in with setList. While a request runs, load-more is off and the spinner shows,
 * and both are reset when it ends.
 */
package com.beltevan.phone.android.business.main.ui.bbs.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

/**
 * BBS page 3 and the goods list page: the goods (refresh, load-more by offset, 20 a page); a row
 * opens /goods/goodsDetail.
 */
class SelectionFragment : BaseFragment() {

    private val adapter by lazy { GoodsAdapter(mutableListOf()) }

    /**
     * Looked up on each access; it is null without a view, hence the safe calls.
     */
    private val swipeRefreshLayout get() = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SelectionFragment.adapter
        }
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        // The tapped row's goods id is sent as the "id" extra.
        adapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/goods/goodsDetail")
                .withInt("id", adapter.data[position].id)
                .navigation(requireActivity())
        }
        swipeRefreshLayout?.run {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener { requestData(false) }
        }
        requestData(false)
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // This keeps a second load from starting while this request runs.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout?.isRefreshing = true
            val data = try {
                // Example: 40 rows shown gives offset 40. A refresh sends 0, and limit keeps
                // GoodsApi's default of 20.
                GoodsRepository.goodsService.getGoodsList(if (isLoadMore) adapter.data.size else 0).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getGoodsList error e=" + e.message)
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            if (data != null) {
                if (isLoadMore) adapter.addData(data) else adapter.setList(data)
                // A page shorter than 20, an empty one included, ends loading. A full page allows
                // the next one.
                if (data.size < 20) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }
}
