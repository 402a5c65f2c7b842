package com.prinerel.platform.update

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.view.View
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
        server.store().config().getAsJsonObject("new_version").addProperty("is_forced", true)
        val main = host.openMainScreen()
        assertTrue(host.waitUntil { host.find("confirm") != null })
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ForceUpdateDialog>().single()
        assertFalse(dialog.isCancelable)
        assertNull(host.find("btnIgnore"))
        host.back()
        assertTrue(dialog.requireDialog().isShowing)

        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.tap("confirm")
        host.waitFor(300)
        // not on Wi-Fi: the user confirms the download first
        if (host.find("确定") != null) host.tap("确定")
        host.waitFor(300)
        val dm = main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(1, shadowOf(dm).requestCount)
        val id = main.getSharedPreferences("PREFERENCE_UPDATE", Context.MODE_PRIVATE).getLong("KEY_DOWNLOAD_ID", -1)
        val request = shadowOf(shadowOf(dm).getRequest(id))
        assertEquals(server.url("/files/apk/app-1.2.0.apk"), request.uri.toString())

        // the download service reports progress through the downloads table
        request.status = DownloadManager.STATUS_RUNNING
        main.contentResolver.notifyChange(Uri.parse("content://downloads/my_downloads/"), null)
        host.waitFor(300)
        val view = dialog.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.update_progress).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.confirm).visibility)
        assertTrue(dialog.requireDialog().isShowing)
    }
}
