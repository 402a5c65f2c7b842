/*
 * Decides whether to show the forced or the optional update dialog for one ApkInfo, and wires the
 * optional dialog's buttons to ApkDownloader. The optional path reads the download URL and id that
 * ApkDownloader saved, plus the ignored version, from UpdatePreferences. Both show methods return
 * true when a dialog was shown and false when it was suppressed.
 */
package com.prinerel.platform.update

import android.Manifest
import android.app.DownloadManager
import androidx.fragment.app.FragmentActivity
import com.prinerel.platform.update.dialog.ForceUpdateDialog
import com.prinerel.platform.update.dialog.UpdateDialog
import com.prinerel.platform.update.util.ToastHelper
import com.prinerel.platform.update.util.UpdatePreferences

class ApkUpdateClient(val apkInfo: ApkInfo) {



    /**
     * Always shows the dialog and returns true, handing it the global permission handler.
     */
    private fun showForceDialog(activity: FragmentActivity): Boolean {
        val dialog = ForceUpdateDialog.newInstance(apkInfo)
        dialog.bindPermissionRequester(ApkUpdateApi.permissionHandler)
        dialog.show(activity.supportFragmentManager, null)
        ApkUpdateApi.listener?.onForceDialogShown(apkInfo)
        return true
    }


    private fun optionalUpdate(activity: FragmentActivity, forceShow: Boolean): Boolean {
        // if apk is being downloading, do not show optional update any more
        val url = apkInfo.apkUrl
        val savedUrl = UpdatePreferences.getString(activity, "KEY_DOWNLOAD_URL")
        // Only a download of this same URL counts; a pending or running one suppresses the dialog
        // even when forceShow is true.
        if (url == savedUrl) {
            val status = ApkDownloader.queryDownloadStatus(
                activity,
                UpdatePreferences.getLong(activity, "KEY_DOWNLOAD_ID")
            )
            // if downloading, not show
            if (status.status == DownloadManager.STATUS_PENDING || status.status == DownloadManager.STATUS_RUNNING) {
                return false
            }
        }

        val ignoredVersion =
            UpdatePreferences.getString(activity, "KEY_IGNORED_VERSION")
        // forceShow bypasses the ignored-version check: with "2.1" ignored and versionName "2.1",
        // the dialog appears only when forceShow is true.
        if (!forceShow && ignoredVersion == apkInfo.versionName) {
            return false
        }
        val dialog: UpdateDialog = UpdateDialog.newInstance(apkInfo)
        dialog.listener = object : UpdateDialog.UpdateDialogListener {

            override fun onUpdate() {
                val permissionHandler = ApkUpdateApi.permissionHandler
                // With no permission handler set, tapping update does nothing.
                permissionHandler?.apply {
                    permissionHandler.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) { granted  ->
                        if (granted) {
                            // Passes false for forceUpdate because this is the optional path.
                            ApkDownloader.startUpdate(activity, apkInfo, false)
                            ApkUpdateApi.listener?.onUpdateConfirmed()
                        } else {
                            ToastHelper.showMessage("存储权限被拒绝,应用安装失败")
                        }
                    }
                }
            }

            override fun onIgnore() {
                ApkUpdateApi.listener?.onIgnore()
            }

        }
        dialog.show(activity.supportFragmentManager, null)
        // The listener is notified after show is called, and true tells the caller the dialog
        // appeared.
        ApkUpdateApi.listener?.onOptionalDialogShown(apkInfo)
        return true
    }

    // -----------------   api   -------------------
    fun showForceUpdate(context: FragmentActivity): Boolean {
        return showForceDialog(context)
    }

    fun showOptionalUpdate(context: FragmentActivity, forceShow: Boolean): Boolean {
        return optionalUpdate(context, forceShow)
    }

}
