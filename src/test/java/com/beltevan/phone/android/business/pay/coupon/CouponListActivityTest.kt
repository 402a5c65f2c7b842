/*
 * Buys a goods item from the featured list of the bbs tab as member 1001, picks an address and
 * then a coupon. Only a coupon that fits the order closes the picker. Tapping an unusable coupon
 * leaves the coupon list open, which is how the test tells a refused coupon from a picked one. The
 * order is then created with the picked coupon, payment fails, and the stored order stays in
 * paying status.
 */
package com.beltevan.phone.android.business.pay.coupon

import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import android.widget.TextView
import com.beltevan.phone.android.business.pay.OrderDetailActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CouponListActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    @Test
    fun aGoodsOrderPicksOnlyAUsableCouponAndStaysUnpaid() {
        host.openMainScreen("上海", "事业单位")
        host.logIn("13800000001")

        host.tap("navigation_bbs"); host.waitFor(1000)
        host.tap("精选"); host.waitFor(1500)
        host.tap("行测题库精编（纸质版）"); host.waitFor(1500)
        host.tap("tvBuy"); host.waitFor(1500)
        assertTrue(host.screen(), host.current is OrderDetailActivity)
        host.tap("请选择收货地址"); host.waitFor(1000)
        // Picking an address by name returns to the order screen, which is needed before the
        // coupon step.
        host.tap("林晓"); host.waitFor(500)

        // member 1001: an expired course coupon, a VIP coupon and a goods coupon can't all be picked
        host.tap("选择优惠券"); host.waitFor(1500)
        assertTrue(host.current is CouponListActivity)
        host.tap("课程满100减20"); host.waitFor(300)
        assertTrue(host.current is CouponListActivity)
        host.tap("会员立减100"); host.waitFor(300)
        assertTrue(host.current is CouponListActivity)
        host.tap("图书立减10"); host.waitFor(500)
        assertTrue(host.current is OrderDetailActivity)
        // The coupon line shows the coupon title followed by its amount as a negative price.
        assertEquals("图书立减10 -¥10.0", text("tvCoupon"))

        host.tap("tvSubmit"); host.waitFor(2000)
        val body = StubServer.bodyOf(server.last("/goods/order/create"))
        // coupon_id 1804 must be the picked goods coupon, sent together with the goods id in the
        // create request.
        assertTrue(body, body.contains("\"product_id\":1501") && body.contains("\"coupon_id\":1804"))
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        // The paid price already has the picked coupon's 10.0 taken off.
        assertEquals("实付 ¥ 58.0", text("tvPayPrice"))
        // The last row of the store's orders table is the one just created; an unpaid order stays
        // in paying status.
        assertEquals("paying", server.store().table("orders").last().get("status").asString)
    }
}
