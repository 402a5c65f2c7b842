package com.prinerel.platform.update

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import com.beltevan.phone.android.business.main.openMainScreen
import java.io.File
import java.net.URL
import org.robolectric.Shadows.shadowOf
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
class OptionalUpdateDownloadTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun updateDownloadsTheApkAndOnCompletionChecksItsSignature() {
        val main = host.openMainScreen()
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(host.waitUntil { host.find("confirm") != null })
        host.tap("confirm")
        host.waitFor(300)
        assertNull(host.find("btnIgnore"))

        val dm = main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloads = shadowOf(dm)
        assertEquals(1, downloads.requestCount)
        val id = UpdatePreferencesReader.downloadId(main)
        val request = shadowOf(downloads.getRequest(id))
        assertEquals(server.url("/files/apk/app-1.2.0.apk"), request.uri.toString())
        assertTrue(request.destination.path!!.endsWith("/sampleapp"))

        // the system's download service fetches the file from the stub server and reports completion
        val file = File(request.destination.path!!)
        file.parentFile!!.mkdirs()
        file.writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        ShadowToast.reset()
        main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        host.waitFor(300)
        // the stand-in package carries no signature, so it is not installed
        assertEquals(main.getString(R.string.signature_mismatch), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main.application).nextStartedActivity)
    }
}

private object UpdatePreferencesReader {
    fun downloadId(context: Context): Long =
        context.getSharedPreferences("PREFERENCE_UPDATE", Context.MODE_PRIVATE).getLong("KEY_DOWNLOAD_ID", -1)
}
