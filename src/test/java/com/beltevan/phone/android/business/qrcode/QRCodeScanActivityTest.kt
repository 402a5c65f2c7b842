/*
 * Checks the scan entry on the Mine tab in three cases: camera permission refused, scanner left
 * without a result, and a code read. The first two cases end back on MainActivity with the same
 * no-result toast. The third forwards the read text into the redeem screen's input field. Each
 * case starts again from btnQrScan, and the permission choice made in each case decides whether
 * the scanner opens at all.
 */
package com.beltevan.phone.android.business.qrcode

import android.widget.TextView
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.business.mine.redeemcode.RedeemCodeActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class QRCodeScanActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun aReadCodeOpensTheRedeemScreenFilledWithItAndLeavingUnreadSaysSo() {
        host.openMainScreen()
        host.tap("btnIgnore")
        host.tap("navigation_mine"); host.waitFor(1000)

        // without the camera the scanner closes at once
        host.tap("btnQrScan"); host.waitFor(300)
        host.tap("拒绝"); host.waitFor(300)
        // Even after the refusal and this further tap, the scanner must not stay open; the flow
        // returns to MainActivity.
        host.tap("BUTTON_GET_PERMISSION"); host.waitFor(300)
        assertTrue(host.current is MainActivity)
        assertEquals("未扫描到结果", ShadowToast.getTextOfLatestToast())

        host.tap("btnQrScan"); host.waitFor(300)
        host.tap("允许"); host.waitFor(500)
        assertTrue(host.screen(), host.current is QRCodeScanActivity)
        host.back(); host.waitFor(300)
        assertTrue(host.current is MainActivity)
        assertEquals("未扫描到结果", ShadowToast.getTextOfLatestToast())

        host.tap("btnQrScan"); host.waitFor(500)
        // scan's boolean result is asserted, so the test fails here if no scanner took the text;
        // the redeem screen then opens with the text already filled in.
        assertTrue(host.scan("NBVIP2024YEAR")); host.waitFor(500)
        assertTrue(host.screen(), host.current is RedeemCodeActivity)
        assertEquals("NBVIP2024YEAR", (host.find("etInputRedeemCode") as TextView).text.toString())
    }
}
