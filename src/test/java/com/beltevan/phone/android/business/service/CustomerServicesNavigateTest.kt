/*
 * Walks the customer service entry on the course detail screen through the storage permission
 * prompt three times. First it is refused and the app's guide gives up. Then it is refused and the
 * guide opens the system's settings page. Last it is allowed. Only the allowed path opens
 * WebViewActivity with the service page. There, back first steps through the web view's history
 * and then closes the screen.
 */
package com.beltevan.phone.android.business.service

import com.beltevan.phone.android.business.main.openCourseAsGuest
import android.webkit.WebView
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CustomerServicesNavigateTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun theServicePageOpensOnlyWithTheStoragePermissionAndBackWalksItsPages() {
        host.openCourseAsGuest("申论", "申论大作文高分写作")

        // refused: the app's own guide, then its answer, and no page
        host.tap("tvCustomerService"); host.waitFor(300)
        // The system dialog is recognised by the requested permission named in the screen dump.
        assertTrue(host.screen(), host.screen().contains("android.permission.WRITE_EXTERNAL_STORAGE"))
        host.tap("拒绝"); host.waitFor(300)
        // PERMISSION_TEXT and the BUTTON_ ids belong to the app's guide shown after a refusal.
        assertNotNull(host.screen(), host.find("PERMISSION_TEXT"))
        host.tap("BUTTON_GET_PERMISSION"); host.waitFor(300)
        // Tapping the guide's button here ends in the failure toast, and the course screen stays
        // current.
        assertEquals("存储权限获取失败，无法进入客服页面", ShadowToast.getTextOfLatestToast())
        assertTrue(host.current is CourseDetailActivity)

        // refused again: the guide's other button opens the system's settings page of the app, and back returns
        host.tap("tvCustomerService"); host.waitFor(300)
        host.tap("拒绝"); host.waitFor(300)
        host.tap("BUTTON_GOTO_SETTINGS"); host.waitFor(300)
        // The settings page is recognised by the app line in the screen dump.
        assertTrue(host.screen(), host.screen().contains("app: 示例学堂 (com.beltevan.phone.android)"))
        host.back()
        // Back from the settings page must land on the course screen with its entry still there.
        assertTrue(host.screen(), host.current is CourseDetailActivity && host.find("tvCustomerService") != null)

        // allowed: the service page
        host.tap("tvCustomerService"); host.waitFor(300)
        host.tap("允许"); host.waitFor(500)
        assertTrue(host.screen(), host.current is WebViewActivity)
        val webView = host.find("webView") as WebView
        val page = webView.url!!
        // The url must be the service chat page and carry a urlTitle parameter; the url itself is
        // the assertion message.
        assertTrue(page, page.startsWith("https://ykf-webchat.7moor.com/wapchat.html?") && page.contains("urlTitle="))

        // a link followed in the page (the web engine's part), then the back key: a page back, then the screen closes
        shadowOf(webView).pushEntryToHistory(page)
        shadowOf(webView).pushEntryToHistory("https://ykf-webchat.7moor.com/faq.html")
        host.back()
        assertTrue(host.current is WebViewActivity)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        host.back()
        // The second back closes the web screen and returns to the course detail.
        assertTrue(host.screen(), host.current is CourseDetailActivity)
    }
}
