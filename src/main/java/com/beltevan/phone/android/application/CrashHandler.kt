/*
 * Installs a process-wide uncaught-exception handler that, when a thread dies with an exception,
 * shows a toast from a background looper thread, gathers app version and Build fields into a map,
 * logs the throwable and hands it to whichever handler was the default before. init must be called
 * first: it sets the context that collectDeviceInfo and the toast read, and it captures the
 * previous handler that uncaughtException forwards to. The single instance comes from getInstance.
 */
package com.beltevan.phone.android.application

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import kotlin.properties.Delegates
import kotlin.system.exitProcess

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    /**
     * Set only by init; reading it before init throws IllegalStateException from the notNull
     * delegate.
     */
    private var mContext: Context by Delegates.notNull()
    /**
     * Filled by collectDeviceInfo on each crash with keys versionName, versionCode and the names
     * of Build's public fields, so a later crash overwrites the same keys.
     */
    private val deviceInfo = hashMapOf<String, String>()
    /**
     * The default handler in place before init replaced it; when it is null, the exception is not
     * passed on.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    companion object {
        private var instance: CrashHandler? = null

        fun getInstance(): CrashHandler? {
            if (instance == null)
                synchronized(CrashHandler::class.java) {
                    if (instance == null)
                        synchronized(CrashHandler::class.java) {
                            instance = CrashHandler()
                        }
                }
            return instance
        }
    }

    private fun collectDeviceInfo() {
        val pm = mContext.packageManager
        try {
            // A NameNotFoundException here also skips the Build fields, since they are read inside
            // the same try.
            val pi = pm.getPackageInfo(mContext.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // An empty or null versionName is stored as the text null.
                val versionName = if (TextUtils.isEmpty(pi.versionName)) "null" else pi.versionName!!
                val versionCode = pi.versionCode.toString()
                deviceInfo["versionName"] = versionName
                deviceInfo["versionCode"] = versionCode
            }
            // Record the public static fields of Build
            val fields = Build::class.java.fields
            if (fields.isNotEmpty()) {
                for (field in fields) {
                    field.isAccessible = true
                    try {
                        // Build's public fields are static, so get is called with no receiver.
                        deviceInfo[field.name] = field.get(null).toString()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        // Toast needs a Looper on the thread that shows it, and the crashing thread may not have
        // one, so a new thread prepares one and loops so the toast can be displayed.
        object : Thread() {
            override fun run() {
                Looper.prepare()
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show()
                Looper.loop()
            }
        }.start()
        collectDeviceInfo()
        Log.e("CrashHandler", "catch exception e=" + ex.message)
        ex.printStackTrace()
        return false
    }

    /**
     * Call once: a second call would read this handler back as the default and store it as
     * defaultHandler.
     */
    fun init(context: Context) {
        this.mContext = context
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * handleException's result picks the path: false hands the exception to the previous handler,
     * true sleeps one second and then kills the process.
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        if (!handleException(ex)) {
            defaultHandler?.uncaughtException(thread, ex)
        } else {
            try {
                Thread.sleep(1000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            Process.killProcess(Process.myPid())
            exitProcess(1)
        }
    }
}
