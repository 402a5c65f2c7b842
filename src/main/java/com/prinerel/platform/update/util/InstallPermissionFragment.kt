/*
 * A retained fragment with no views sends the user to the system screen for allowing installs from
 * this app, and reports the outcome through a CompletableDeferred. The caller sets pendingResult
 * first, then calls startInstallRequest. When the settings screen returns, onActivityResult clears
 * waitingForResult and completes the deferred with whether installs are now allowed. While
 * waitingForResult is true, callers know a request is still in flight.
 */
package com.prinerel.platform.update.util

import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CompletableDeferred
import java.util.HashMap

class InstallPermissionFragment : Fragment() {

    companion object {
        const val TAG = "PackageInstallsFragment"
        private const val INSTALL_PERMISSION_REQUEST_CODE = 10086
    }

    var waitingForResult = false
        private set
    var pendingResult: CompletableDeferred<Boolean>? = null
    private var cachedViews: HashMap<Any, Any>? = null

    @TargetApi(Build.VERSION_CODES.O)
    private fun openInstallSettings() {
        val activity = activity
        if (activity != null) {
            val packageUri = Uri.fromParts("package", activity.packageName, null)
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
            this.startActivityForResult(intent, INSTALL_PERMISSION_REQUEST_CODE)
        } else {
            // With no host activity the settings screen cannot be opened, so the waiter gets false
            // instead of waiting forever.
            pendingResult?.complete(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps pendingResult and waitingForResult across configuration
        // changes while the user is in settings.
        this.retainInstance = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun startInstallRequest() {
        waitingForResult = true
        openInstallSettings()
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        waitingForResult = false
        activity?.packageManager?.let {
            val canRequestPackageInstalls = it.canRequestPackageInstalls()
            pendingResult?.complete(canRequestPackageInstalls)
        }
    }
}
