/*
 * Runs against the stub's default config, which offers an optional 1.2.0 update. The dialog shows
 * that version and its change log, and the popup is not requested while the dialog is up. Ignoring
 * closes the dialog. A relaunch checks the version again, offers no dialog for the ignored
 * version, and asks for the popup instead.
 */
package com.prinerel.platform.update

import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.openMainScreen
import com.prinerel.platform.update.dialog.UpdateDialog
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
class OptionalUpdateTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun optionalUpdateShowsVersionAndLogAndIgnoreKeepsThatVersionAway() {
        val main = host.openMainScreen()
        assertTrue(host.waitUntil { host.find("btnIgnore") != null })
        assertTrue(main.supportFragmentManager.fragments.any { it is UpdateDialog })
        assertTrue(host.find("tvVersionName").let { (it as android.widget.TextView).text.toString() }.contains("1.2.0"))
        assertTrue(host.find("tvVersionDesc").let { (it as android.widget.TextView).text.toString() }.contains("优化视频播放体验"))
        // the service popup is not asked for while an update dialog shows
        assertTrue(server.requests("/school/adres/popup").isEmpty())

        host.tap("btnIgnore")
        assertNull(host.find("btnIgnore"))

        // the next launch: the same version is not offered again, and the popup takes its place
        host.launch()
        // Gives the relaunch time to pass the screens shown before the main one.
        host.waitFor(2500)
        // A MainActivity other than the first instance proves that the relaunch reached a new main
        // screen.
        assertTrue(host.waitUntil { host.current is MainActivity && host.current !== main })
        // Two version checks, one per launch, show the second launch did check and still chose not
        // to offer the ignored version.
        assertTrue(host.waitUntil { server.requests("/school/core/checkVersion").size == 2 })
        assertTrue(host.waitUntil { server.requests("/school/adres/popup").isNotEmpty() })
        assertNull(host.find("btnIgnore"))
        assertTrue((host.current as MainActivity).supportFragmentManager.fragments.none { it is UpdateDialog })
    }
}
