/*
 * Lists discussion posts with pull-to-refresh and load-more, and both go through requestData. A
 * refresh asks for offset 0 and replaces the rows. Load-more asks from loadedCount and appends.
 * While a request runs, load-more is off and the spinner shows, and both are reset when it ends,
 * whether it succeeded or failed. The adapter gets lifecycleScope, so its like requests are
 * cancelled with the fragment.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.list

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
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.bbs.data.BbsRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

/**
 * BBS page 2: the list of posts (refresh, load-more by offset, 20 a page). The post button opens
 * /main/postDiscuss and a row opens /main/discussDetail.
 */
class DiscussListFragment : BaseFragment() {

    private val adapter by lazy { DiscussListAdapter(lifecycleScope, mutableListOf()) }

    // Posts received from the server so far; the next page starts here.
    private var loadedCount = 0

    /**
     * Looked up on each access; it is null when the fragment has no view, hence the safe calls.
     */
    private val swipeRefreshLayout get() = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discuss_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Change animations are switched off when the animator is a SimpleItemAnimator, so a
        // rebound row does not cross-fade.
        view.findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            adapter = this@DiscussListFragment.adapter
        }
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        // position indexes adapter.data, and that post's id is sent as the "id" extra.
        adapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/main/discussDetail")
                .withInt("id", adapter.data[position].id)
                .navigation(requireActivity())
        }
        view.findViewById<View>(R.id.tvPost).setOnClickListener {
            ARouter.getInstance().build("/main/postDiscuss").navigation(requireActivity())
        }
        swipeRefreshLayout?.run {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener { requestData(false) }
        }
        // The first page is loaded as a refresh as soon as the view exists.
        requestData(false)
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // This keeps a scroll to the end from starting a second load while this one runs.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout?.isRefreshing = true
            // Example: after two full pages loadedCount is 40, so load-more asks for offset 40. A
            // refresh always asks for 0.
            val offset = if (isLoadMore) loadedCount else 0
            // An exception, or a response that getDataSafe turns into null, leaves data null. The
            // rows and loadedCount then stay as they were.
            val data = try {
                BbsRepository.getBbsService().getPostList(offset).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getPostList error e=" + e.message)
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            if (data != null) {
                if (!isLoadMore) {
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }
                // Example: offset 20 and 20 posts received gives 40. After a refresh the count
                // restarts from the page size.
                loadedCount = offset + data.size
                adapter.addData(data)
                // Fewer than the 20 asked for, an empty page included, marks the end, and
                // loadMoreEnd stops further loads. A full page lets the next one load.
                if (data.size < 20) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }
}
