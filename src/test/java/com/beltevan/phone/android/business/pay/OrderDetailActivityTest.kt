/*
 * Follows a VIP purchase from the Mine tab through the intro and order screens to the order list,
 * with WeChat unavailable for payment. The order is created on the server, the payment step
 * reports failure, and the member stays non-VIP. The order then appears only on the paying tab.
 * ordersByTab reads each order fragment's pageType and the titles in its adapter, which needs
 * every fragment's view to exist.
 */
package com.beltevan.phone.android.business.pay

import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.mine.order.MyOrderActivity
import com.beltevan.phone.android.business.mine.order.MyOrderAdapter
import com.beltevan.phone.android.business.mine.order.MyOrderFragment
import com.beltevan.phone.android.business.pay.vip.intro.VipIntroActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OrderDetailActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    /** First start (privacy, province, subject), then the Mine tab and the login screen from its avatar. */
    private fun openMineLoggedIn(phone: String) {
        host.openMainScreen("上海", "事业单位")
        host.logIn(phone)
        host.tap("navigation_mine"); host.waitFor(1500)
    }

    /** The titles each tab of My orders lists, by the tab's order type. */
    private fun ordersByTab(activity: MyOrderActivity): Map<String, List<String>> =
        activity.supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().associate { f ->
            val adapter = f.requireView().findViewById<RecyclerView>(R.id.rvList).adapter as MyOrderAdapter
            // pageType!! fails if a fragment lacks that argument; if two fragments shared a type,
            // associate would keep only the last one.
            f.requireArguments().getString("pageType")!! to adapter.data.map { it.product_title }
        }

    @Test
    fun aVipOrderIsCreatedButWithoutWeChatItStaysUnpaid() {
        openMineLoggedIn("13800000002")
        host.tap("tvOpenVip"); host.waitFor(1500)
        assertTrue(host.current is VipIntroActivity)
        host.tap("tvBuy"); host.waitFor(300)
        assertTrue(host.current is OrderDetailActivity)

        // The body is matched as raw JSON text, so the checks rely on serialisation with no space
        // after the colon; the body doubles as the assertion message.
        host.tap("tvSubmit"); host.waitFor(2000)
        val body = StubServer.bodyOf(server.last("/goods/order/create"))
        assertTrue(body, body.contains("\"product_id\":1601") && body.contains("\"product_type\":\"vip\""))
        // After the failure toast the screen stays on the order, still showing the product and its
        // full price.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertTrue(host.current is OrderDetailActivity)
        assertEquals("年度会员", text("tvTitle"))
        assertEquals("实付 ¥ 599.0", text("tvPayPrice"))

        val member = server.store().memberByPhone("13800000002")
        assertFalse(server.store().isVip(member))
        // The two backs leave the order screen and then the intro, returning to the Mine tab,
        // which still offers renewal.
        host.back(); host.back(); host.waitFor(1500)
        assertTrue(host.current is MainActivity)
        assertEquals("立即续费", text("tvOpenVip"))

        host.tap("viewMyOrder"); host.waitFor(2000)
        val orders = ordersByTab(host.current as MyOrderActivity)
        // The new order lands only on the paying tab, and bought stays empty because payment never
        // completed.
        assertEquals(listOf("年度会员"), orders["paying"])
        assertEquals(emptyList<String>(), orders["bought"])
    }
}
