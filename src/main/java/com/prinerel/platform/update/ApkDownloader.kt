/*
 * Downloads an update APK through the system DownloadManager and hands the finished file to the
 * package installer. startUpdate saves the ApkInfo and force flag in shared object state, then
 * installOrDownload either reuses an earlier download or enqueues a new one. A download is reused
 * only when the saved URL matches, DownloadManager reports success and the file still exists. The
 * URL and download id stored in UpdatePreferences link later calls to the same download. Before
 * launching the install intent through the tracked current activity, promptInstall compares
 * signatures against the package named in the pending ApkInfo.
 */
package com.prinerel.platform.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.prinerel.platform.update.download.DownloadCompleteReceiver
import com.prinerel.platform.update.download.DownloadStatus
import com.prinerel.platform.update.util.FileUriHelper
import com.prinerel.platform.update.util.SignatureUtil
import com.prinerel.platform.update.util.ToastHelper
import com.prinerel.platform.update.util.UpdatePreferences
import com.prinerel.platform.update.util.requestInstallPermission
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ApkDownloader {
    /**
     * Set by startUpdate and read by promptInstall and openInBrowser, so both act on the most
     * recent update request; it is null until startUpdate runs.
     */
    private var pendingApkInfo: ApkInfo? = null
    /**
     * Copied from startUpdate and passed as the first argument of the listener's download
     * callbacks.
     */
    private var forceUpdate = false

    private fun enqueueDownload(context: Context, info: ApkInfo): Long {
        val downloadUrl = info.apkUrl
        // The URL is saved before enqueueing so that getDownloadedApkPath and ApkUpdateClient can
        // later match the stored download id to this ApkInfo.
        UpdatePreferences.putString(context, "KEY_DOWNLOAD_URL", downloadUrl)

        val downloadManager: DownloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // Stays -1 if building or enqueueing the request throws, and that -1 is still persisted
        // below.
        var id = -1L
        try {
            val request = DownloadManager.Request(Uri.parse(downloadUrl))
            request.allowScanningByMediaScanner()
            request.setTitle(ApkUpdateApi.downloadConfig.downloadNotifyTitle)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            request.setMimeType("application/vnd.android.package-archive")

            // Saves the file under the public Downloads directory with the configured file name.
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                ApkUpdateApi.downloadConfig.fileName
            )

            id = downloadManager.enqueue(request)

            // Registered on the application context so the receiver is not bound to the calling
            // activity, and only after enqueue has returned an id to give it.
            registerDownloadReceiver(id, context)
        } catch (e: IllegalArgumentException) {
            openInBrowser(downloadUrl, e, context)
        } catch (e: IllegalStateException) {
            openInBrowser(downloadUrl, e, context)
        }

        UpdatePreferences.putLong(context, "KEY_DOWNLOAD_ID", id)
        return id
    }

    private fun readFilePath(cursor: Cursor): String {
        return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))?.let {
            Uri.parse(it).path ?: ""
        } ?: ""
    }

    /**
     * Returns a reusable path only when three checks pass in order: the saved URL equals
     * downloadUrl, the saved id reports STATUS_SUCCESSFUL, and the file is on disk. Otherwise it
     * returns null, which makes installOrDownload start a fresh download.
     */
    private fun getDownloadedApkPath(context: Context, downloadUrl: String?): String? {
        val savedUrl =
            UpdatePreferences.getString(context, "KEY_DOWNLOAD_URL")
        // A different URL means the stored id belongs to the download of another APK.
        if (savedUrl != downloadUrl) {
            return null
        }

        val downloadId =
            UpdatePreferences.getLong(context, "KEY_DOWNLOAD_ID")
        val status = queryDownloadStatus(context, downloadId)
        if (status.status != DownloadManager.STATUS_SUCCESSFUL) {
            return null
        }

        // A success record alone is not enough; the file itself must still be present at the
        // recorded path.
        val file = File(status.localPath)
        return if (file.exists()) status.localPath else null
    }

    /**
     * The listener hears of the failure first, then a view activity is started for the URL;
     * NEW_TASK is added because context is only typed as Context.
     */
    private fun openInBrowser(url: String, e: Exception, context: Context) {
        ApkUpdateApi.listener?.onDownloadFailed(forceUpdate, pendingApkInfo, e)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    private fun installOrDownload(context: Context, info: ApkInfo) {
        val path = getDownloadedApkPath(context, info.apkUrl)
        if (path.isNullOrEmpty()) {
            enqueueDownload(context, info)
            ApkUpdateApi.listener?.onDownloadStarted(forceUpdate, info)
        } else {
            promptInstall(context, path)
        }
    }

    private fun registerDownloadReceiver(id: Long, context: Context) {
        val myDownloadReceiver = DownloadCompleteReceiver(id)
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        context.applicationContext.registerReceiver(myDownloadReceiver, intentFilter)
    }

    fun promptInstall(context: Context, filePath: String) {
        var path = filePath
        if (filePath.startsWith("file://")) {
            path = filePath.substring(filePath.indexOf("://") + 3)
        }
        val downloadApkSignature = SignatureUtil.getApkSignature(context, path)
        val installedApkSignature =
            SignatureUtil.getInstalledSignature(context, pendingApkInfo?.packageName)
        // Installation is blocked when the downloaded APK's signature is empty, or when an
        // installed signature exists and differs from it. An empty installed signature lets
        // installation go ahead.
        if (TextUtils.isEmpty(downloadApkSignature)
            || (!TextUtils.isEmpty(installedApkSignature)
                    && !TextUtils.equals(downloadApkSignature, installedApkSignature))
        ) {
            ToastHelper.showResourceMessage(R.string.signature_mismatch)
            // Resetting the stored id to 0 means the next getDownloadedApkPath lookup queries id 0
            // instead of the rejected download.
            UpdatePreferences.putLong(context, "KEY_DOWNLOAD_ID", 0)
            ApkUpdateApi.listener?.onSignatureMismatch(
                downloadApkSignature,
                installedApkSignature
            )
            return
        }

        val apkFile = File(path)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri: Uri = FileUriHelper.getUri(context, apkFile)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            intent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive"
            )
        }

        // The install intent can only start when the tracked current activity is a
        // FragmentActivity; otherwise this method ends silently.
        val activity = ApkUpdateApi.getActivityTracker().currentActivity
        (activity as? FragmentActivity)?.let {
            // requestInstallPermission runs in a main-dispatcher coroutine, and the installer is
            // started only when it returns true.
            GlobalScope.launch(Dispatchers.Main) {
                if (it.requestInstallPermission()) {
                    context.startActivity(intent)
                } else {
                    ToastHelper.showMessage("未允许当前来源的应用,应用安装失败.")
                }
            }
        }
    }

    /**
     * Reads the DownloadManager row for id into a DownloadStatus. If no row matches, only id is
     * set and the other fields keep their DownloadStatus defaults. The finally block closes the
     * cursor even when a column lookup throws.
     */
    fun queryDownloadStatus(context: Context, id: Long): DownloadStatus {
        val status = DownloadStatus()
        status.id = id
        val downloadManager: DownloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val query = DownloadManager.Query().setFilterById(id)
        var cursor: Cursor? = null
        try {
            cursor = downloadManager.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                status.bytesSoFar = cursor
                    .getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                status.totalSize = cursor
                    .getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                status.status = cursor
                    .getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                status.localPath = readFilePath(cursor)
            }
        } finally {
            cursor?.close()
        }
        return status
    }

    // -----------------   api   -------------------
    fun startUpdate(fragmentActivity: FragmentActivity, apkInfo: ApkInfo, forceUpdate: Boolean) {
        // Both fields are set before installOrDownload so that promptInstall and the failure
        // callbacks see this request.
        pendingApkInfo = apkInfo
        this.forceUpdate = forceUpdate
        installOrDownload(fragmentActivity, apkInfo)
    }


}
