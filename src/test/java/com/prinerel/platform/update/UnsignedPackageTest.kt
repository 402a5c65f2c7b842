/*
 * Points the update's URL at a PDF the stub serves in place of a package. The test checks that
 * after exactly one download the app shows its signature-check toast and never raises the question
 * about installing unknown apps.
 */
package com.prinerel.platform.update

import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UnsignedPackageTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun aFileThatIsNotASignedPackageIsNotInstalled() {
        server.store().config().getAsJsonObject("new_version").addProperty("url", "/files/pdf/app-1.2.0.pdf")
        host.openMainScreen()
        assertTrue(host.waitUntil { host.find("立即更新") != null })
        host.tap("立即更新")
        // Allows the storage permission question that appears on this first download.
        host.tap("允许")
        assertTrue(host.waitUntil(10000) { ShadowToast.getTextOfLatestToast() == "安装包签名校验失败，请重新下载" })
        assertEquals(1, server.requests("/files/pdf/app-1.2.0.pdf").size)
        // Waits longer so that a late install-sources question would have time to appear before
        // the final check.
        host.waitFor(1500)
        assertFalse(host.screen().contains("安装未知应用"))
    }
}
