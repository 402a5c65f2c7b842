package com.beltevan.phone.android.utils.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Runtime permissions: asks through a headless fragment, and on a refusal can show the way to the settings. */
object PermissionUtil {
    private const val REQUEST_CODE = 10086

    /**
     * Returns whether the permission is granted. When it is refused and showGuide is set, the
     * permission dialog tells the user where to turn it on, and the answer comes when it closes.
     */
    suspend fun requestPermission(activity: FragmentActivity, permission: String, showGuide: Boolean): Boolean {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        val granted = suspendCancellableCoroutine<Boolean> { cont ->
            val fragment = PermissionFragment()
            fragment.onResult = { if (cont.isActive) cont.resume(it) }
            activity.supportFragmentManager.beginTransaction().add(fragment, "PermissionUtil:$permission").commitNowAllowingStateLoss()
            fragment.requestPermissions(arrayOf(permission), REQUEST_CODE)
        }
        if (granted || !showGuide) {
            return granted
        }
        return suspendCancellableCoroutine { cont ->
            val builder = GetPermissionDialog.Builder()
            builder.permission = permission
            builder.onClickButton = { dialog ->
                dialog.dismiss()
                if (cont.isActive) {
                    cont.resume(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
                }
            }
            builder.build().show(activity.supportFragmentManager, "GetPermissionDialog")
        }
    }

    /** Opens this app's page of the system settings. */
    fun goToSettings(context: Context, fromDialog: Boolean) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    class PermissionFragment : Fragment() {
        var onResult: ((Boolean) -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            onResult?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }
    }
}
