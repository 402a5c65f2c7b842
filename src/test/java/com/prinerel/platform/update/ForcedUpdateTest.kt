/*
 * Marks the stub server's new version as forced before the app starts. The test checks that the
 * forced dialog ignores back and has no ignore button. It checks that confirming queues exactly
 * one DownloadManager request for the package URL. It then checks that the dialog reports a rising
 * percentage up to 100 before its confirm button returns. The download id read from the app's
 * update preferences is used to look up the queued request and, at the end, its final status.
 */
package com.prinerel.platform.update

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.beltevan.phone.android.business.main.openMainScreen
import com.prinerel.platform.update.dialog.ForceUpdateDialog
import org.robolectric.Shadows.shadowOf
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
class ForcedUpdateTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun forcedUpdateCannotBeCancelledAndShowsTheDownloadProgress() {
        // Edits the stub's config before launch, so the version check the app makes on start
        // returns the forced flag.
        server.store().config().getAsJsonObject("new_version").addProperty("is_forced", true)
        val main = host.openMainScreen()
        assertTrue(host.waitUntil { host.find("confirm") != null })
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ForceUpdateDialog>().single()
        assertFalse(dialog.isCancelable)
        assertNull(host.find("btnIgnore"))
        // Back goes to the topmost window, which is the dialog, and a dialog that is not
        // cancelable stays open.
        host.back()
        assertTrue(dialog.requireDialog().isShowing)

        // Granted beforehand, so tapping confirm raises no permission question and goes straight
        // to the download.
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.tap("confirm")
        host.waitFor(300)
        // not on Wi-Fi: the user confirms the download first
        if (host.find("确定") != null) host.tap("确定")
        host.waitFor(300)
        val dm = main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(1, shadowOf(dm).requestCount)
        val id = main.getSharedPreferences("PREFERENCE_UPDATE", Context.MODE_PRIVATE).getLong("KEY_DOWNLOAD_ID", -1)
        assertEquals(server.url("/files/apk/app-1.2.0.apk"), shadowOf(shadowOf(dm).getRequest(id)).uri.toString())

        // the phone's download service fetches the package: the dialog shows how far it has come, then its button again
        val view = dialog.requireView()
        val shown = ArrayList<String>()
        assertTrue(host.waitUntil(10000) {
            // Polled at each step while AppHost's download service advances. The percentage text
            // is sampled only while the progress bar is visible.
            if (view.findViewById<View>(R.id.update_progress).visibility == View.VISIBLE) shown.add(view.findViewById<TextView>(R.id.progress).text.toString())
            view.findViewById<View>(R.id.confirm).visibility == View.VISIBLE
        })
        // Repeated samples of one value collapse. For example, 0%, 0%, 37%, 100% gives [0, 37,
        // 100]: three values, sorted and ending at 100.
        val percents = shown.distinct().map { it.removeSuffix("%").toInt() }
        assertTrue("$percents", percents.size > 2 && percents == percents.sorted() && percents.last() == 100)
        assertEquals(View.GONE, view.findViewById<View>(R.id.update_progress).visibility)
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, ApkDownloader.queryDownloadStatus(main, id).status)
        assertTrue(dialog.requireDialog().isShowing)
    }
}
