/*
 * Drives the main screen's service popup through a stub server and the AppHost harness. The
 * server's stored config is edited before each launch, then the app is opened. Assertions check
 * the dialog fragment, the picture request, the picture's width, and how the close icon and back
 * key act. Each test instance builds its own server and host, and the server is shut down after
 * each test, so every run starts from the store's seed plus the edits made here.
 */
package com.beltevan.phone.android.business.main.dialog

import android.view.View
import com.beltevan.phone.android.business.main.MainActivity
import com.google.gson.JsonNull
import com.beltevan.phone.android.business.main.openMainScreen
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
class ServicePopupDialogTest {
    /**
     * The server is started before AppHost is built from it, so the field order matters.
     */
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun withNoUpdateThePopupShowsItsPictureAndTheCloseIconClosesIt() {
        server.store().config().getAsJsonObject("new_version").addProperty("version", "1.0.0")
        val main = host.openMainScreen()
        assertTrue(host.waitUntil { host.find("ivClose") != null })
        assertTrue(main.supportFragmentManager.fragments.any { it is ServicePopupDialog })
        // Waits until the app has fetched the popup picture from the stub server, so the picture
        // is loaded before its width is measured.
        assertTrue(host.waitUntil { server.requests("/files/img/popup-1601.png").isNotEmpty() })
        // the picture spans the dialog, which is as wide as the screen, not a strip as wide as the close icon
        val cover = host.find("ivCover")!!
        val box = cover.parent as View
        // The expected width is the decor view's width less the parent box's left and right
        // padding; for example, a 1080 wide window with 24 on each side gives 1032.
        assertEquals(main.window.decorView.width - box.paddingLeft - box.paddingRight, cover.width)
        host.tap("ivClose")
        assertNull(host.find("ivClose"))
        assertTrue(main.supportFragmentManager.fragments.none { it is ServicePopupDialog })
        assertSame(main, host.current)

        // a popup with no picture: the back key leaves it up, and the close icon still closes it
        server.store().config().getAsJsonObject("popup").add("pic_url", JsonNull.INSTANCE)
        // The config edit takes effect on this fresh launch, which gets a longer 8000 ms limit
        // than the other waits.
        host.launch()
        assertTrue(host.screen(), host.waitUntil(8000) { host.current is MainActivity && host.find("ivClose") != null })
        host.back()
        assertTrue(host.find("ivClose") != null)
        host.tap("ivClose")
        assertNull(host.screen(), host.find("ivClose"))
    }
}
