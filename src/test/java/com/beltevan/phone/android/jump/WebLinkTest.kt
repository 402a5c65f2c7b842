/*
 * Checks that an http link opens WebViewActivity on that url. The back key first steps back in the
 * web view's history, and once there is none it closes the screen and returns to the main one.
 */
package com.beltevan.phone.android.jump

import android.view.KeyEvent
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WebLinkTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /**
     * Sends a back key-down event to the activity's dispatchKeyEvent, so the web screen's own key
     * handling runs; pump then lets the result settle.
     */
    private fun pressBack() {
        host.current!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        host.pump()
    }

    @Test
    fun httpLinkOpensTheWebPageAndBackGoesBackInItsHistoryThenCloses() {
        val main = host.openMainScreen()
        host.tap("忽略此版本")
        // The page url is built on the stub server.
        val about = server.url("/school/core/html?key=app:about")
        JumpManager.open(main, about)
        host.pump()
        val web = host.current as WebViewActivity
        val webView = web.findViewById<BridgeWebView>(R.id.webView)
        assertEquals(about, webView.url)

        // the user has followed a link in the page: the web engine can go back
        val engine = org.robolectric.Shadows.shadowOf(webView)
        // setCanGoBack(true) makes the first back a history step: the same activity stays and
        // goBack is counted once.
        engine.setCanGoBack(true)
        pressBack()
        assertSame(web, host.current)
        assertEquals(1, engine.goBackInvocations)
        // With no history left, the same key closes the web screen.
        engine.setCanGoBack(false)
        pressBack()
        assertTrue(host.current is MainActivity)
    }
}
