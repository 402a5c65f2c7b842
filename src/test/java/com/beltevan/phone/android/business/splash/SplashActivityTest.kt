/*
 * Checks the first launch. The splash screen shows the privacy dialog. Each of its two links opens
 * WebViewActivity with its page url, and back returns to the splash. Agreeing leads, after a
 * delay, to the province picker. The picker's intent extras set how a guest reaches it: selectType
 * province, canSkip true, from 2.
 */
package com.beltevan.phone.android.business.splash

import android.widget.TextView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SplashActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /**
     * Taps a link inside the dialog's text and expects the web screen at once, carrying url as its
     * extra; back must return to SplashActivity so the next link can be tapped.
     */
    private fun assertLinkOpens(link: String, url: String) {
        host.tap(link)
        val web = host.current as WebViewActivity
        assertEquals(url, web.intent.getStringExtra("url"))
        host.back()
        assertTrue(host.current is SplashActivity)
    }

    @Test
    fun firstLaunchShowsThePrivacyDialogItsLinksOpenTheirPagesAndAgreeLeadsToTheProvincePicker() {
        host.launch()
        assertTrue(host.current is SplashActivity)
        val agree = host.find("tvAgree") as TextView
        // The tvAgree text must match the string resource exactly.
        assertEquals(agree.context.getString(R.string.main_privacy_dialog_read), agree.text.toString())

        assertLinkOpens("《用户协议》", "https://api.app.example/school/core/html?key=app:use_agreement")
        assertLinkOpens("《隐私政策》", "https://api.app.example/school/core/html?key=app:privacy_policy")

        host.tap("btnAgree")
        // After a wait of 1500 the splash is still current; only after a further 700 has the
        // picker opened, so the switch comes later than the first wait.
        host.waitFor(1500)
        assertTrue(host.current is SplashActivity)
        host.waitFor(700)
        // A guest without a province: the province picker, which a guest may skip (from = 2).
        val picker = host.current as SelectProvinceSubjectActivity
        assertEquals("province", picker.intent.getStringExtra("selectType"))
        assertEquals(true, picker.intent.getBooleanExtra("canSkip", false))
        assertEquals(2, picker.intent.getIntExtra("from", 0))
    }
}
