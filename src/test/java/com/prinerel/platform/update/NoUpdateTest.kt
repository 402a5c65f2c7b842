/*
 * Sets the stub's newest version to 1.0.0, the same value the app sends in its version header. The
 * test checks that neither update dialog appears and that the app goes on to ask the server for
 * its popup.
 */
package com.prinerel.platform.update

import com.beltevan.phone.android.business.main.openMainScreen
import com.prinerel.platform.update.dialog.ForceUpdateDialog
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
class NoUpdateTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun withNoNewVersionNoUpdateDialogShowsAndThePopupIsAskedFor() {
        server.store().config().getAsJsonObject("new_version").addProperty("version", "1.0.0")
        val main = host.openMainScreen()
        // The popup request is waited on as the sign that the version check has been handled
        // without offering an update.
        assertTrue(host.waitUntil { server.requests("/school/adres/popup").isNotEmpty() })
        assertEquals("1.0.0", server.last("/school/core/checkVersion")!!.getHeader("version"))
        assertTrue(main.supportFragmentManager.fragments.none { it is UpdateDialog || it is ForceUpdateDialog })
        assertNull(host.find("btnIgnore"))
    }
}
