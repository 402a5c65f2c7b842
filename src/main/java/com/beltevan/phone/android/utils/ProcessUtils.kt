/*
 * Tells whether the calling code runs in the app's main process, meaning the process whose name
 * equals the package name.
 */
package com.beltevan.phone.android.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.beltevan.phone.android.common.log.Logger

object ProcessUtils {
    fun isMainProcess(context: Context?): Boolean {
        var isMain = false
        try {
            if (context == null) {
                return false
            }
            val pid = Process.myPid()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Matches on the current pid. A null list throws on iteration and, like any other
            // exception, is logged and leaves the result false.
            for (process in manager.runningAppProcesses) {
                if (process.pid == pid && TextUtils.equals(process.processName, context.packageName)) {
                    isMain = true
                    break
                }
            }
        } catch (e: Exception) {
            Logger.error("ProgressUtils isMainAppProgress e=$e")
        }
        return isMain
    }
}
