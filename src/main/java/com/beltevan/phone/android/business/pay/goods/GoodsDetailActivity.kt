/*
 * Loads one goods by the id from its route and fills the detail page: cover, title, sale price,
 * struck-through original price, buyer count and HTML description. onCreate injects the id, wires
 * the buy button to the order page and starts requestData. requestData fetches the detail in
 * lifecycleScope behind a loading indicator and passes a non-null result to bindGoods.
 */
package com.beltevan.phone.android.business.pay.goods

import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.pay.CouponEntity
import com.beltevan.phone.android.business.pay.GoodsDetailEntity
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.setHtmlContent
import kotlinx.coroutines.launch

/**
 * One goods: cover, title, prices, sales and the HTML detail; buy opens the order page.
 */
@Route(path = "/goods/goodsDetail")
class GoodsDetailActivity : BaseActivity() {
    @Autowired(name = "id")
    @JvmField
    var goodsId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before requestData, which reads goodsId straight away.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        findViewById<TextView>(R.id.tvBuy).setOnClickListener {
            // Buying works even before the detail has loaded, since only goodsId and a constant
            // type are sent.
            ARouter.getInstance().build("/main/orderDetail")
                .withInt("productId", goodsId)
                .withString("productType", CouponEntity.USE_TYPE_GOODS)
                .navigation(this)
        }
        requestData()
    }

    private fun requestData() {
        lifecycleScope.launch {
            showLoading()
            val goods = try {
                GoodsRepository.goodsService.getGoodsDetail(goodsId).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getGoodsDetail error e=" + e.message)
                null
            }
            // The indicator is hidden on failure as well; a failed or null result leaves the page
            // unbound, with no error shown.
            hideLoading()
            goods?.let { bindGoods(it) }
        }
    }

    private fun bindGoods(goods: GoodsDetailEntity) {
        title = goods.title
        val ivCover = findViewById<ImageView>(R.id.ivCover)
        Glide.with(ivCover).load(goods.cover).into(ivCover)
        findViewById<TextView>(R.id.tvTitle).text = goods.title
        findViewById<TextView>(R.id.tvSalePrice).text = "¥ ${goods.sale_price}"
        findViewById<TextView>(R.id.tvOriginPrice).apply {
            text = "¥ ${goods.origin_price}"
            // The flag is OR-ed into the existing paint flags, so the view's other flags are kept.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        findViewById<TextView>(R.id.tvSaleCount).text = "${goods.show_sale_count}人已购买"
        findViewById<TextView>(R.id.tvDetail).setHtmlContent(goods.detail)
    }
}
