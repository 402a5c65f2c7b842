package com.prinerel.platform.update.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prinerel.platform.update.ApkDownloader

/**
 * Waits for the download with this id to finish, offers the install on success, then unregisters
 * itself from the application context it was registered on.
 */
class DownloadCompleteReceiver(private val id: Long) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != id) {
            return
        }
        val status = ApkDownloader.queryDownloadStatus(context, id)
        if (status.status == DownloadManager.STATUS_SUCCESSFUL) {
            ApkDownloader.promptInstall(context, status.localPath)
        }
        try {
            context.applicationContext.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // already unregistered
        }
    }
}
