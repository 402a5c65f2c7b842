/*
 * Reads the active network through the deprecated NetworkInfo API. Both checks return false when
 * there is no ConnectivityManager or no active network.
 */
package com.prinerel.platform.update.util

import android.content.Context
import android.net.ConnectivityManager

@Suppress("DEPRECATION")
internal object NetworkUtil {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun isWifi(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        // Only a connected Wi-Fi network counts. Mobile and other network types give false.
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
