/*
 * Checks that btnDisagree and ivClose each end the app with no activity left. Refusing stores no
 * consent, so a second launch shows btnAgree again.
 */
package com.beltevan.phone.android.business.splash

import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SplashExitTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun disagreeAndTheCloseIconEachFinishTheAppWithoutStoringConsent() {
        host.launch()
        host.tap("btnDisagree")
        // The same wait of 2200 follows both exits before checking that no activity remains.
        host.waitFor(2200)
        assertNull(host.current)

        // Nothing was agreed: the next launch asks again.
        host.launch()
        assertNotNull(host.find("btnAgree"))
        host.tap("ivClose")
        host.waitFor(2200)
        assertNull(host.current)
    }
}
