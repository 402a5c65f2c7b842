/*
 * Receives productId and productType by injection and first shows a preview fetched from the
 * endpoint for that type. The address and coupon pages are opened for a result, and
 * onActivityResult stores the choices in address and coupon, which createOrder reads. Submitting
 * creates the order on the server, shows its goods and amount to pay in place of the preview, and
 * hands its wxpay block to WxPayLauncher. A successful payment opens the order list and closes
 * this screen.
 */
package com.beltevan.phone.android.business.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.toast.ToastManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.support.pay.PayCallback
import com.beltevan.phone.android.support.pay.WxPay
import com.beltevan.phone.android.support.pay.WxPayLauncher
import kotlinx.coroutines.launch

/**
 * Buys one product: pick an address (goods only) and a coupon, then the server creates the order
 * and it is paid with WeChat. Only WeChat's answer through the server-made order counts: a
 * cancelled or failed payment leaves the order unpaid (it stays under "待支付").
 */
@Route(path = "/main/orderDetail")
class OrderDetailActivity : BaseActivity() {
    /**
     * Stays 0 until injection fills it from the "productId" extra.
     */
    @Autowired
    @JvmField
    var productId: Int = 0

    /**
     * The product is shown only when this equals one of CouponEntity's three USE_TYPE values. When
     * it is null, the order body sends an empty string.
     */
    @Autowired
    @JvmField
    var productType: String? = null

    /**
     * Set only in onActivityResult; null means nothing has been chosen.
     */
    private var address: AddressEntity? = null
    private var coupon: CouponEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so both fields are set before anything below reads
        // them.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        title = "确认订单"
        val tvAddress = findViewById<TextView>(R.id.tvAddress)
        tvAddress.visibility = if (productType == CouponEntity.USE_TYPE_GOODS) View.VISIBLE else View.GONE
        tvAddress.setOnClickListener {
            // Opening the page with a request code makes its result come back to onActivityResult
            // under REQUEST_CODE_ADDRESS.
            ARouter.getInstance().build("/main/address")
                .withString("pageType", "select")
                .navigation(this, REQUEST_CODE_ADDRESS)
        }
        findViewById<TextView>(R.id.tvCoupon).setOnClickListener {
            // productType is passed on as selectUseType, and the chosen coupon returns under
            // REQUEST_CODE_COUPON.
            ARouter.getInstance().build("/main/couponList")
                .withString("pageType", "select")
                .withString("selectUseType", productType)
                .navigation(this, REQUEST_CODE_COUPON)
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { createOrder() }
        requestProduct()
    }

    /** What is bought, from its product type's own detail, until the created order replaces it. */
    private fun requestProduct() {
        // Without a productType nothing is requested and the preview stays empty.
        val type = productType ?: return
        lifecycleScope.launch {
            val product = try {
                // Each branch maps its own response into a GoodsInfo. The VIP branch fetches the
                // whole VIP list and takes the entry whose id equals productId, so an unknown id
                // gives null.
                when (type) {
                    CouponEntity.USE_TYPE_COURSE -> CourseRepository.courseService.getCourseDetail(productId).getDataSafe()
                        ?.run { GoodsInfo(cover, id, origin_price, sale_price, title, type) }
                    CouponEntity.USE_TYPE_VIP -> GoodsRepository.goodsService.getVipGoodsList().getDataSafe()
                        ?.firstOrNull { it.id == productId }?.run { GoodsInfo(cover, id, origin_price, sale_price, title, type) }
                    CouponEntity.USE_TYPE_GOODS -> GoodsRepository.goodsService.getGoodsDetail(productId).getDataSafe()
                        ?.run { GoodsInfo(cover, id, origin_price, sale_price, title, type) }
                    else -> null
                }
            } catch (e: Exception) {
                Logger.error("product detail error e=" + e.message)
                null
            }
            // On failure or an unknown type only a log line is written, and the preview stays
            // empty.
            product?.let { bindProduct(it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result with no data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_CODE_ADDRESS) {
            // A missing or differently typed extra sets address back to null. Goods then cannot be
            // ordered until a new pick, and the text keeps its old value.
            address = data.getSerializableExtra("select_address") as? AddressEntity
            address?.let {
                findViewById<TextView>(R.id.tvAddress).text = "${it.name} ${it.phone}\n${it.fullAddress}"
            }
        } else if (requestCode == REQUEST_CODE_COUPON) {
            coupon = data.getSerializableExtra("select_coupon") as? CouponEntity
            coupon?.let {
                findViewById<TextView>(R.id.tvCoupon).text = "${it.title} -¥${it.amount}"
            }
        }
    }

    private fun createOrder() {
        // Only goods need a delivery address; course and VIP orders go straight to the request.
        if (productType == CouponEntity.USE_TYPE_GOODS && address == null) {
            ToastManager.showToastText("请选择收货地址")
            return
        }
        lifecycleScope.launch {
            showLoading()
            val order = try {
                // The body carries the product id, the type or an empty string, the WeChat pay
                // type and the chosen address and coupon ids. Either id is null when nothing was
                // picked.
                GoodsRepository.goodsService.createOrder(
                    CreateOrderBody(productId, productType ?: "", PAY_TYPE_WX, address?.id, coupon?.coupon_id)
                ).getDataSafe()
            } catch (e: Exception) {
                Logger.error("createOrder error e=" + e.message)
                null
            }
            // Loading is hidden whether the order came back or not. A null order shows nothing
            // more and starts no payment.
            hideLoading()
            order?.let {
                // The server's goods and amount to pay are shown before payment starts.
                bindOrder(it)
                pay(it.wxpay)
            }
        }
    }

    /**
     * Used both for the preview and for the created order's goods_info.
     */
    private fun bindProduct(product: GoodsInfo) {
        val ivCover = findViewById<ImageView>(R.id.ivCover)
        Glide.with(ivCover).load(product.cover).into(ivCover)
        findViewById<TextView>(R.id.tvTitle).text = product.title
        findViewById<TextView>(R.id.tvPrice).text = "¥ ${product.price}"
    }

    private fun bindOrder(order: CreateOrderResponse) {
        bindProduct(order.goods_info)
        findViewById<TextView>(R.id.tvPayPrice).text = "实付 ¥ ${order.paid_price}"
    }

    private fun pay(wxpay: Wxpay) {
        // Copies the server's wxpay fields one to one into the SDK parameters. `package` needs
        // backticks because it is a Kotlin keyword.
        val params = WxPay.WxPayParams(
            appid = wxpay.appid,
            partnerId = wxpay.partnerid,
            prepayId = wxpay.prepayid,
            sign = wxpay.sign,
            nonceStr = wxpay.noncestr,
            timeStamp = wxpay.timestamp,
            packageValue = wxpay.`package`
        )
        WxPayLauncher.launchPay(this, params, object : PayCallback<WxPay.WxPayResult> {
            override fun onStart() {}

            // Opens the order list with "paySuccess" and "bought", which its injector reads into
            // sourcePage and orderType, then closes this screen.
            override fun onSuccess(result: WxPay.WxPayResult) {
                ARouter.getInstance().build("/main/myOrder")
                    .withString("from", "paySuccess")
                    .withString("type", "bought")
                    .navigation(this@OrderDetailActivity)
                finish()
            }

            // A cancel only shows the message and the screen stays. Tapping submit again sends a
            // new createOrder request.
            override fun onCancel(message: String) {
                ToastManager.showToastText(message)
            }

            override fun onFailure(e: Exception) {
                // A failure with no message shows an empty toast text.
                ToastManager.showToastText(e.message ?: "")
            }
        })
    }

    /**
     * The two request codes tell the address and coupon results apart in onActivityResult.
     * PAY_TYPE_WX is the pay type sent in every order body.
     */
    private companion object {
        const val REQUEST_CODE_ADDRESS = 2001
        const val REQUEST_CODE_COUPON = 2002
        const val PAY_TYPE_WX = "wxpay"
    }
}
