/*
 * Reads the device's ANDROID_ID from secure settings and keeps it in memory for later calls.
 */
package com.beltevan.phone.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.beltevan.phone.android.common.log.Logger

object DeviceInfoHelper {
    private var deviceId = ""

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String? {
        // The value is read again only while the cache is empty, so an empty result is retried on
        // the next call.
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            Logger.debug("DeviceInfoHelper  000:$deviceId")
        }
        return deviceId
    }
}
