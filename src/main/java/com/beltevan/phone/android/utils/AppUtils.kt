package com.beltevan.phone.android.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object AppUtils {

    /** Android release string of the device, e.g. "10". */
    val osVersion: String = Build.VERSION.RELEASE ?: ""

    /** versionName from the package info; "" when it cannot be read. */
    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The application label as shown in the launcher. */
    fun getAppName(context: Context): String {
        return try {
            context.applicationInfo.loadLabel(context.packageManager).toString()
        } catch (e: Exception) {
            ""
        }
    }
}
