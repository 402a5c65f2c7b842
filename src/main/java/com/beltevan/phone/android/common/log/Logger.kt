package com.beltevan.phone.android.common.log

import android.content.Context
import android.util.Log

/** The app's log: every message goes to logcat under one tag; debug and info only when enabled. */
object Logger {
    private const val TAG = "App"
    private var enabled = true

    fun init(context: Context, debug: Boolean) {
        enabled = debug
    }

    fun log(message: String) = debug(message)

    fun debug(message: String) {
        if (enabled) Log.d(TAG, message)
    }

    fun info(message: String) {
        if (enabled) Log.i(TAG, message)
    }

    fun e(message: String) = error(message)

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun error(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }

    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
