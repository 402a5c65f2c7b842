/*
 * Provides a suspending request for the install-unknown-apps permission. requestInstallPermission
 * returns true at once when installs are already allowed. Otherwise getOrAddFragment supplies the
 * shared fragment, and doRequestInstallPermission shows a toast, waits a second, then opens the
 * settings screen. It then suspends until the fragment completes its deferred.
 */
package com.prinerel.platform.update.util

import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

internal suspend fun doRequestInstallPermission(fragment: InstallPermissionFragment): Boolean {
    val appName = fragment.context?.getAppLabel()
    // If the fragment has no context or the label can't be read, a generic message without the app
    // name is shown.
    val installTipMsg = if (appName.isNullOrEmpty()) "需要您允许安装应用,才能完成升级更新"
    else "需要您允许“${appName}”安装应用,才能完成升级更新"

    ToastHelper.showMessage(installTipMsg)
    delay(1000)
    fragment.startInstallRequest()
    // With no deferred there is nothing to wait for, so the answer is false.
    return fragment.pendingResult?.await() ?: false
}

private fun Context.getAppLabel(): String {
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // Any failure here, such as a label that is not a string resource, falls through to the
        // empty string.
        val appLabelResourcesId: Int = packageInfo.applicationInfo!!.labelRes
        this.resources.getString(appLabelResourcesId)
    } catch (e: Exception) {
        ""
    }
}

private fun canRequestInstalls(activity: FragmentActivity): Boolean {
    // Before Android O there is no per-app install permission, so it counts as granted.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        activity.packageManager.canRequestPackageInstalls()
    } else true
}

fun getOrAddFragment(activity: FragmentActivity): InstallPermissionFragment {
    val fragmentManager = activity.supportFragmentManager
    val existedFragment = fragmentManager.findFragmentByTag(InstallPermissionFragment.TAG)
    val fragment = existedFragment as? InstallPermissionFragment ?: InstallPermissionFragment()
            .also {
                fragmentManager
                    .beginTransaction()
                    .add(it, InstallPermissionFragment.TAG)
                    .commit()
            }
    // During a request in flight the existing deferred is kept, so a second caller awaits the same
    // answer.
    if (!fragment.waitingForResult) {
        fragment.pendingResult = CompletableDeferred()
    }
    return fragment
}

suspend fun FragmentActivity.requestInstallPermission(): Boolean {
    if (isFinishing) {
        return false
    }
    return if (!canRequestInstalls(this)) {
        doRequestInstallPermission(getOrAddFragment(this))
    } else true
}
