package com.beltevan.phone.android.business.mine.redeemcode

import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import android.view.View
import android.widget.TextView
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RedeemCodeActivityTest {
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

    @Test
    fun aVipCodeIsRedeemedOnceAndTheMineTabThenShowsVip() {
        openMineLoggedIn("13800000002")
        assertEquals("已过期", text("tvVipState"))
        assertEquals("立即续费", text("tvOpenVip"))

        host.tap("viewRedeemCode"); host.waitFor(300)
        assertTrue(host.current is RedeemCodeActivity)
        // a code another member has used: refused, nothing changes
        host.type("etInputRedeemCode", "NBVIPUSED01")
        host.tap("tvRedeem"); host.waitFor(1000)
        assertNotEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        assertFalse(server.store().isVip(server.store().memberByPhone("13800000002")))

        host.type("etInputRedeemCode", " NBVIP2024YEAR ")
        host.tap("tvRedeem"); host.waitFor(1000)
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        assertTrue(server.last("/goods/cdkey/exchange").getHeader("token")!!.isNotEmpty())

        // the Mine tab asks the server again on its next start: the app launched again
        host.back()
        host.launch(); host.waitFor(3000)
        host.tap("navigation_mine"); host.waitFor(1500)
        assertTrue(host.screen(), host.current is MainActivity)
        assertTrue(text("tvVipState").startsWith("有效期至"))
        assertEquals(View.GONE, host.current!!.findViewById<View>(com.beltevan.phone.android.R.id.tvOpenVip).visibility)

        // the same code a second time is refused
        host.tap("viewRedeemCode"); host.waitFor(300)
        ShadowToast.reset()
        host.type("etInputRedeemCode", "NBVIP2024YEAR")
        host.tap("tvRedeem"); host.waitFor(1000)
        assertNotEquals("兑换成功", ShadowToast.getTextOfLatestToast())

        // an answer that never comes: the request times out and is not sent a second time
        val sent = server.requests("/goods/cdkey/exchange").size
        server.hold("/goods/cdkey/exchange")
        host.tap("tvRedeem"); host.waitFor(11000)
        server.release("/goods/cdkey/exchange"); host.waitFor(500)
        assertEquals(sent + 1, server.requests("/goods/cdkey/exchange").size)
    }
}
