/*
 * Returns the distribution channel that Walle wrote into the installed package, or a fixed default
 * when none is found, and keeps the result in memory for the rest of the process.
 */
package com.beltevan.phone.android.utils

import android.annotation.SuppressLint
import android.content.Context
import com.meituan.android.walle.WalleChannelReader

object ChannelUtil {

    private var channelName = ""

    private fun loadChannel(context: Context): String {
        return WalleChannelReader.getChannel(context)?.takeIf { it.isNotEmpty() } ?: "yingyongbao"
    }

    @SuppressLint("HardwareIds")
    fun getChannel(context: Context): String? {
        if (channelName.isEmpty()) {
            channelName = loadChannel(context)
        }
        return channelName
    }
}
