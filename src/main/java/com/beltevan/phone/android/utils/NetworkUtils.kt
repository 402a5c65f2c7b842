package com.beltevan.phone.android.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /**
     * True when the active network is connected. Without ACCESS_NETWORK_STATE the check throws a
     * SecurityException, which is reported as not connected.
     */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        return try {
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            cm?.activeNetworkInfo?.isConnected == true
        } catch (e: SecurityException) {
            false
        }
    }
}
