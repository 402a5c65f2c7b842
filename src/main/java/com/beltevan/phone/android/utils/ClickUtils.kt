package com.beltevan.phone.android.utils

import android.os.SystemClock

/** Tells a repeated tap: true when the last accepted tap was less than half a second ago. */
object ClickUtils {
    private const val MIN_INTERVAL = 500L
    private var lastClickTime = 0L

    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }
}
