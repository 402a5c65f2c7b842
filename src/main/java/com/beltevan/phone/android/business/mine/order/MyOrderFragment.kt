/*
 * Lists one page type of the user's orders, read from the "pageType" argument that newInstance
 * sets. After the view is created, setupViews wires the list, load-more, pull-to-refresh and label
 * clicks, and requestData then loads the first page. requestData queries GoodsRepository with an
 * offset equal to the rows already shown when appending, or 0 when replacing, and hands the result
 * to showOrders. On the paying page, tapping a row's state label calls closeOrder, which removes
 * the row once the server reports success. Companion helpers take the fragment explicitly and
 * forward to its private members.
 */
package com.beltevan.phone.android.business.mine.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.toast.ToastManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.pay.CloseOrderBody
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.pay.OrderEntity
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

class MyOrderFragment : BaseFragment() {
    /**
     * Default used when the fragment has no arguments.
     */
    private var pageType = PAGE_TYPE_BOUGHT
    /**
     * The adapter captures pageType when it is first accessed, which happens in setupViews after
     * onCreate has read the arguments.
     */
    private val adapter by lazy {
        MyOrderAdapter(mutableListOf(), pageType)
    }
    private val orderAdapter: MyOrderAdapter
        get() = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // The default applies when the bundle lacks the key.
            pageType =
                args.getString("pageType",
                    PAGE_TYPE_BOUGHT
                )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_my_order,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        // Must come before requestData, which uses the adapter's load-more module and the refresh
        // layout configured here.
        setupViews()
        requestData(false)
    }

    private fun closeOrder(orderEntity: OrderEntity) {
        // Runs in the fragment's lifecycleScope, so the request ends with the fragment's
        // lifecycle.
        lifecycleScope.launch {
            showLoading()
            // The result is null when the call throws, so only an explicit true counts as success;
            // false or null leaves the row in place.
            val result = try {
                GoodsRepository.goodsService.closeOrder(
                    CloseOrderBody(orderEntity.tid)
                ).isSuccess()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=" + e.message)
                null
            }
            if (result == true) {
                ToastManager.showToastText("订单已关闭")
                adapterOf(this@MyOrderFragment).remove(
                    orderEntity
                )
            }
            // Reached whether or not the close succeeded.
            hideLoading()
        }
    }

    private fun setupViews() {
        // The payment tip is shown only on the paying page.
        requireView().findViewById<TextView>(R.id.tvPayTip).visibility =
            if (pageType == PAGE_TYPE_UNPAYED) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvList).apply {
            adapter = orderAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        orderAdapter.apply {
            // Scrolling to the end appends the next page after the rows already loaded.
            loadMoreModule.setOnLoadMoreListener {
                requestOrdersOf(this@MyOrderFragment, true)
            }
            addChildClickViewIds(R.id.tvOrderState)
            setOnItemChildClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                when (val order = baseQuickAdapter.getItem(position)) {
                    is OrderEntity -> {
                        when (view.id) {
                            R.id.tvOrderState -> {
                                // Label taps close orders only on the paying page; on other pages
                                // they do nothing.
                                if (getPageTypeOf(this@MyOrderFragment) == PAGE_TYPE_UNPAYED) {
                                    onCloseOrderClicked(this@MyOrderFragment, order)
                                }
                            }
                        }
                    }
                }
            }
            setOnItemClickListener(EmptyItemClickListener)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setColorSchemeResources(R.color.colorPrimary)
            // Pull-to-refresh reloads from offset 0 and replaces the list.
            setOnRefreshListener {
                requestOrdersOf(this@MyOrderFragment, false)
            }
        }
    }

    private fun showOrders(data: List<OrderEntity>, isAppend: Boolean) {
        if (!isAppend) {
            // When replacing, old rows are cleared first, so the new page is not shown after them.
            orderAdapter.data.clear()
        }
        orderAdapter.addData(data)
        // Set after the data is added, so the empty layout appears only when the list ends up
        // empty.
        orderAdapter.setEmptyView(R.layout.nb_common_list_empty_view)
        // A page of fewer than 20 rows ends paging. For example, 12 rows calls loadMoreEnd, while
        // 20 rows calls loadMoreComplete and allows a further load.
        if (data.size < 20) {
            orderAdapter.loadMoreModule.loadMoreEnd()
        } else {
            orderAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isAppend: Boolean) {
        lifecycleScope.launch {
            // Load-more stays off while this request runs, so scrolling cannot start another
            // request at the same time.
            adapterOf(this@MyOrderFragment).loadMoreModule.isEnableLoadMore = (
                false
            )
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(
                true
            )
            val offset = if (isAppend) {
                // Example: with 40 rows shown, the next page is requested from offset 40.
                adapterOf(this@MyOrderFragment).data.size
            } else {
                0
            }
            // A thrown call yields null, which leaves the list untouched below.
            val data = try {
                GoodsRepository.goodsService.queryOrders(getPageTypeOf(this@MyOrderFragment), offset).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=" + e.message)
                null
            }
            adapterOf(this@MyOrderFragment).loadMoreModule.isEnableLoadMore = (
                true
            )
            // Null-safe lookup, so this step is skipped if the view no longer exists when the
            // response arrives.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(
                false
            )
            if (data != null) {
                applyOrderListOf(this@MyOrderFragment, data, isAppend)
            }
        }
    }

    /**
     * Page type keys here must match those used by MyOrderActivity and MyOrderAdapter.
     */
    companion object {
        private const val PAGE_TYPE_BOUGHT = "bought"
        private const val PAGE_TYPE_UNPAYED = "paying"

        /**
         * The page type travels in the arguments bundle and is read back in onCreate.
         */
        fun newInstance(pageType: String): MyOrderFragment {
            val fragment = MyOrderFragment()
            val args = Bundle()
            args.putString("pageType", pageType)
            fragment.arguments = args
            return fragment
        }

        object EmptyItemClickListener : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Item clicks are ignored.
            }
        }

        private fun requestOrdersOf(
            fragment: MyOrderFragment,
            isAppend: Boolean
        ) {
            fragment.requestData(
                isAppend
            )
        }

        private fun applyOrderListOf(
            fragment: MyOrderFragment,
            data: List<OrderEntity>, isAppend: Boolean
        ) = fragment.showOrders(
            data, isAppend
        )

        private fun getPageTypeOf(fragment: MyOrderFragment) = fragment.pageType

        private fun adapterOf(fragment: MyOrderFragment) = fragment.orderAdapter

        private fun onCloseOrderClicked(
            fragment: MyOrderFragment,
            order: OrderEntity
        ) = fragment.closeOrder(
            order
        )
    }
}
