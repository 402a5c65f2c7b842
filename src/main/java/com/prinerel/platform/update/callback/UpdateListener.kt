/*
 * Receives each step of the update flow. The force flag tells the mandatory path apart from the
 * optional one.
 */
package com.prinerel.platform.update.callback

import com.prinerel.platform.update.ApkInfo

/**
 * 更新流程回调
 */
interface UpdateListener {
    fun onDownloadFailed(force: Boolean, info: ApkInfo?, e: Exception)
    fun onDownloadStarted(force: Boolean, info: ApkInfo)
    /**
     * Either signature string may be null.
     */
    fun onSignatureMismatch(downloaded: String?, installed: String?)
    fun onForceDialogShown(info: ApkInfo)
    fun onOptionalDialogShown(info: ApkInfo)
    fun onUpdateConfirmed()
    fun onIgnore()
}
