/*
 * Lists the VIP goods as swipeable intro cards and lets the user buy the one on screen. onCreate
 * injects the router extra id, wires the toolbar and buttons, then launches a coroutine that
 * fetches the goods and stores them in goodsList. It builds one VipCardIntroFragment per item in
 * the ViewPager and moves to the page of the requested id. The buy button reads goodsList and the
 * current page, so it does nothing until the fetch has filled the list.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.pay.VipGoodsEntity
import com.beltevan.phone.android.business.pay.vip.intro.pager.VipIntroPagerAdapter
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.StatusBarUtils.Companion.setStatusBarColor
import kotlinx.coroutines.launch

@Route(path = "/vip/vipIntro")
class VipIntroActivity : BaseActivity() {

    @Autowired(name = "id")
    @JvmField
    var goodsId: Int = 0

    private var goodsList: List<VipGoodsEntity>? = null

    private fun initView() {
        val statusBarColor: Int = resources.getColor(R.color.vip_payment_bg)
        setStatusBarColor(statusBarColor, true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvRight).setOnClickListener {
            CustomerServicesNavigate.openCustomerServicesPage(this)
        }
        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            val idx = findViewById<ViewPager>(R.id.viewPager).currentItem
            // The list is null until the fetch returns or when it fails, and getOrNull covers an
            // empty list, so a tap then does nothing.
            goodsList?.let { list ->
                list.getOrNull(idx)?.let { goods ->
                    ARouter.getInstance().build("/main/orderDetail")
                        .withInt("productId", goods.id)
                        .withString("productType", "vip")
                        .navigation(this@VipIntroActivity)
                }
            }

        }
    }

    // Position of the goods whose id was passed in, or -1
    private fun indexOfGoods(list: List<VipGoodsEntity>): Int {
        list.forEachIndexed { index, goods ->
            if (goods.id == goodsId) {
                return index
            }
        }
        return -1
    }

    private fun renderGoods(list: List<VipGoodsEntity>) {
        val fragments = ArrayList<VipCardIntroFragment>(list.size)
        list.forEach {
            fragments.add(VipCardIntroFragment.newInstance(it))
        }
        findViewById<ViewPager>(R.id.viewPager).adapter =
            VipIntroPagerAdapter(supportFragmentManager, fragments)
        findViewById<TabLayout>(R.id.vipIndicatorLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        // With ids 3, 7, 9 and goodsId 7 this gives 1, so page 1 is shown; 0, or -1 when not
        // found, keeps the first page the pager already shows.
        val index = indexOfGoods(list)
        if (index > 0) {
            findViewById<ViewPager>(R.id.viewPager).currentItem = index
        }
    }

    private fun requestData() {
        lifecycleScope.launch() {
            showLoading()
            // Any exception from the request is logged and turned into null, so a failed fetch
            // renders an empty pager instead of crashing.
            goodsList = try {
                val goodsService = GoodsRepository.goodsService
                val response = goodsService.getVipGoodsList()
                response.getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            renderGoods(goodsList ?: ArrayList())
            hideLoading()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so goodsId is set before any setup reads it.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_intro)
        initView()
        requestData()
    }
}
