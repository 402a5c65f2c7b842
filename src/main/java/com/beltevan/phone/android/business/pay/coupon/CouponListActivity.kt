/*
 * Shows the user's coupons in a swipe-to-refresh list paged by offset; in select mode it hands a
 * tapped, usable coupon back to the caller. onCreate injects the route extras, wires the adapter,
 * refresh and load-more listeners, then loads the first page. requestData fetches a page in
 * lifecycleScope with load-more paused and the spinner on, and showList replaces or appends the
 * rows. A page shorter than 20 marks the end of the list.
 */
package com.beltevan.phone.android.business.pay.coupon

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.pay.CouponEntity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

/**
 * My coupons. pageType "view" only lists them; "select" returns the tapped coupon as the
 * "select_coupon" extra with RESULT_OK, if it can be used on selectUseType, the product type of
 * the order.
 */
@Route(path = "/main/couponList")
class CouponListActivity : BaseActivity() {
    @Autowired
    @JvmField
    var pageType: String? = "view"

    @Autowired
    @JvmField
    var selectUseType: String? = null

    private val adapter by lazy { CouponAdapter(ArrayList()) }
    private val rvList get() = findViewById<RecyclerView>(R.id.rvList)
    private val swipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so pageType and selectUseType hold the intent values before any
        // listener or request reads them.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list)
        title = "我的优惠券"
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        adapter.setEmptyView(R.layout.nb_common_list_empty_view)
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        adapter.setOnItemClickListener { _, _, position ->
            if (pageType == "select" && adapter.getItem(position).canUseFor(selectUseType)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("select_coupon", adapter.getItem(position)))
                finish()
            }
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener { requestData(false) }
        requestData(false)
    }

    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // The offset is the count already shown: after two full pages of 20, load-more asks
            // for offset 40, while a refresh starts again at 0.
            val offset = if (loadMore) adapter.data.size else 0
            val list = try {
                GoodsRepository.goodsService.getCouponList(offset).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getCouponList error e=" + e.message)
                null
            }
            // Load-more and the spinner are restored on failure too; a null list then leaves the
            // current rows untouched.
            adapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            list?.let { showList(it, loadMore) }
        }
    }

    private fun showList(list: List<CouponEntity>, loadMore: Boolean) {
        if (!loadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }
}
