/*
 * Checks that a link with another scheme and an app link with an unknown path each show the
 * unsupported toast and leave the main screen current.
 */
package com.beltevan.phone.android.jump

import com.beltevan.phone.android.business.main.openMainScreen
import org.robolectric.shadows.ShadowToast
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
class UnsupportedLinkTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun otherSchemesAndUnknownAppPathsShowTheUnsupportedToast() {
        val main = host.openMainScreen()
        host.tap("忽略此版本")
        for (link in listOf("weixin://dl/business", "ngk://app.example/no/such")) {
            // Reset before each link so the latest toast belongs to this link, not to the one
            // before.
            ShadowToast.reset()
            JumpManager.open(main, link)
            host.waitFor(300)
            // The link is the assertion message, so a failure names which link it was.
            assertEquals(link, "当前版本不支持", ShadowToast.getTextOfLatestToast())
            // No screen may open for either link.
            assertSame(main, host.current)
        }
    }
}
