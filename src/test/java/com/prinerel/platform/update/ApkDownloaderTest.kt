/*
 * Drives the optional update's download through AppHost and the stub server. Tapping the update
 * button fetches the package once, and its bytes land in the public Downloads folder. The host's
 * install-sources question then decides whether the installer page opens. Refusing shows a toast
 * and no installer. A fresh launch finds the downloaded file and asks again, and allowing opens
 * the installer without a second request to the server.
 */
package com.prinerel.platform.update

import android.os.Environment
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ApkDownloaderTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /**
     * This is the message AppHost puts in its install-sources question, so finding it means the
     * app has asked to be allowed to install packages.
     */
    private val question = "安装未知应用"

    /** The optional update's 立即更新, the storage permission allowed the first time it is asked. */
    private fun update() {
        assertTrue(host.waitUntil { host.find("立即更新") != null })
        host.tap("立即更新")
        // The storage permission question shows only while that permission is not yet granted, so
        // on the second call the tap is skipped.
        if (host.find("android.permission.WRITE_EXTERNAL_STORAGE") != null) host.tap("允许")
    }

    @Test
    fun thePackageIsDownloadedOnceCheckedAndHandedToTheInstallerOnceInstallsAreAllowed() {
        host.openMainScreen()
        update()
        assertTrue(host.screen(), host.waitUntil(10000) { host.find(question) != null })
        // Counts the server's requests for the package path. A second download on the relaunch
        // would make the later count 2 instead of 1.
        val apk = server.requests("/files/apk/app-1.2.0.apk")
        assertEquals(1, apk.size)
        // the package, as the server sent it, is in the phone's Downloads folder
        val downloaded = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sampleapp")
        assertArrayEquals(javaClass.getResourceAsStream("/stubs/server/apk/app-1.2.0.apk")!!.readBytes(), downloaded.readBytes())

        // installs from this app refused: no installer
        host.tap("拒绝"); host.waitFor(300)
        assertEquals("未允许当前来源的应用,应用安装失败.", ShadowToast.getTextOfLatestToast())
        assertFalse(host.screen().contains("package installer"))

        // a new launch: the downloaded package is offered again, with no second download
        host.launch()
        host.waitUntil { host.find("btnAgree") != null || host.find("立即更新") != null }
        update()
        assertTrue(host.screen(), host.waitUntil(5000) { host.find(question) != null })
        // Allowing makes the package manager permit installs and returns RESULT_OK. The app then
        // hands the file to the installer, and AppHost renders it with the package name and
        // version parsed from the file.
        host.tap("允许"); host.waitFor(300)
        val screen = host.screen()
        assertTrue(screen, screen.contains("package installer") && screen.contains("package: com.beltevan.phone.android, version 1.2.0"))
        assertEquals(1, server.requests("/files/apk/app-1.2.0.apk").size)
        host.back()
        assertFalse(host.screen().contains("package installer"))
    }
}
