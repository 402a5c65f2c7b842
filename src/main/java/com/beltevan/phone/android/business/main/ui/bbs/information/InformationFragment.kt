/*
 * Shows a paged article list with pull-to-refresh, load-more, a search header and item taps that
 * open the article detail. onViewCreated wires the views in initView and then loads the first
 * page. requestData runs in lifecycleScope and fetches a page starting at the current row count.
 * It then hands any result to showData, which either replaces or appends rows and ends paging on a
 * short page. The adapter is held by the fragment, so its rows outlive a destroyed view.
 */
package com.beltevan.phone.android.business.main.ui.bbs.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.ArticleRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InformationFragment : BaseFragment() {

    private val adapter by lazy { InformationAdapter(mutableListOf()) }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter = this@InformationFragment.adapter
        }
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                requestData(true)
            }
        })
        // initView runs for every new view while the adapter keeps its headers, so old headers are
        // removed before the search header is added again.
        adapter.removeAllHeaderView()

        View.inflate(context, R.layout.view_information_header, null).apply {
            setOnClickListener {
                ARouter.getInstance().build("/main/search")
                    .withSerializable("productType", "article")
                    .navigation(requireContext())
            }
            adapter.addHeaderView(this)
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.data[position] as? ArticleDetailEntity)?.let {
                ARouter.getInstance().build("/article/articleDetail")
                    .withSerializable("id", it.id)
                    .navigation(requireActivity())
                // One second after the detail opens, the play count is raised locally and the row
                // is redrawn. The click position counts only data rows, so with one header,
                // position 0 is notified as item 1. The job is cancelled if the lifecycle ends
                // first.
                lifecycleScope.launch {
                    delay(1000)
                    it.show_play_count++
                    adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                }
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {
                requestData(false)
            }
        }
    }

    private fun showData(list: List<ArticleDetailEntity>, isLoadMore: Boolean) {
        // A refresh drops all loaded rows before adding the new page, while a load-more keeps
        // them.
        if (!isLoadMore) {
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
            // Load-more is switched off while the request is in flight, so scrolling cannot start
            // a second overlapping page request.
            adapter.loadMoreModule.isEnableLoadMore = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
                isRefreshing = true
            }
            // The offset is the number of rows already loaded, so two full pages give a start of
            // 40; a refresh always starts at 0.
            val start = if (isLoadMore) adapter.data.size else 0
            val data = try {
                ArticleRepository.RepositoryProvider.run {
                    getApi().getArticleList(start).getDataSafe()
                }
            } catch (e: Exception) {
                Logger.log("getDataSafe error e=" + e.message)
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            // The view may already be gone once the request returns
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            if (data != null) {
                showData(data, isLoadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_information, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requestData(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
