/*
 * Opens the app's own details page in an installed app store through a market: URI.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.toast.ToastManager

object MarketUtils {

    fun openMarket(context: Context) {
        try {
            val appMarketUri = Uri.parse("market://details?id=${context.packageName}")
            val intent = Intent(
                Intent.ACTION_VIEW,
                appMarketUri
            ).apply {
                // Required when the given context is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any failure, such as no app handling the market: scheme, ends in a toast instead of
            // a crash.
            ToastManager.showToastText("未找到应用市场")
        }
    }
}
