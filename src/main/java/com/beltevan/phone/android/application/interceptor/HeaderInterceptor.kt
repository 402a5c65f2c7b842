/*
 * OkHttp interceptor that adds identity headers to requests whose URL contains
 * ServerConfig.BASE_API_URL and stores any token that comes back in the response; other requests
 * pass through untouched. The token goes both ways through UserManager: it is read before sending
 * and saved again when the response carries a non-empty one.
 */
package com.beltevan.phone.android.application.interceptor

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.beltevan.phone.android.application.base.ServerConfig
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.AppUtils
import com.beltevan.phone.android.utils.ChannelUtil
import com.beltevan.phone.android.utils.DeviceInfoHelper
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class HeaderInterceptor(private val context: Context) : Interceptor {
    private val AUTHORIZATION = "token"
    private val VERSION = "version"
    private val APP_NAME = "app_name"
    private val PLATFORM = ""
    private val PHONE_NAME = "phone_name"
    private val OS_VERSION = "os_version"
    private val DEVICE_ID = "device_id"
    private val CHANNEL = "channel"
    private val USER_AGENT_ANDROID = "device-user-agent"
    private var mUserAgent: String? = null

    @SuppressLint("SimpleDateFormat")
    private val mDateFormat = SimpleDateFormat("", Locale.ENGLISH)

    private fun isApiUrl(url: String): Boolean {
        // When BASE_API_URL is empty, contains is true for every URL, so every request counts as
        // an API call; ServerConfig.init must have run, or the read throws.
        return url.contains(ServerConfig.BASE_API_URL)
    }

    @get:SuppressLint("DefaultLocale")
    val userAgent: String?
        get() {
            // Computed once and cached in mUserAgent; later calls return the cached text.
            if (TextUtils.isEmpty(mUserAgent)) {
                val property = System.getProperty("http.agent")
                if (!TextUtils.isEmpty(property)) {
                    // Keep printable ASCII only; other characters are replaced via the format
                    val sb = StringBuilder()
                    val length = property!!.length
                    for (i in 0 until length) {
                        val c = property[i]
                        // Control characters (0 to 31) and anything from 127 up, including
                        // non-ASCII such as é (233), go through String.format instead of being
                        // appended as they are.
                        if (c.toInt() <= 31 || c.toInt() >= 127) {
                            sb.append(String.format("", c.toInt()))
                        } else {
                            sb.append(c)
                        }
                    }
                    mUserAgent = sb.toString()
                }
            }
            // When http.agent is unset, or filtering produced nothing, the text Unknown is used.
            if (TextUtils.isEmpty(mUserAgent)) {
                mUserAgent = "Unknown"
            }
            return mUserAgent
        }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val url = original.url().toString()
        if (!isApiUrl(url)) {
            return chain.proceed(original)
        }
        val builder = original.newBuilder()
        val token = UserManager.token
        if (token != null && token.isNotBlank()) {
            builder.addHeader(AUTHORIZATION, token)
        }
        builder.addHeader(VERSION, AppUtils.getVersionName(context))
        builder.addHeader(APP_NAME, "")
        // The platform header is added only when its name is not blank.
        if (PLATFORM.isNotBlank()) builder.addHeader(PLATFORM, "android")
        // The same user agent text is sent under two header names.
        builder.addHeader(PHONE_NAME, userAgent ?: "Unknown")
        builder.addHeader(USER_AGENT_ANDROID, userAgent ?: "Unknown")
        builder.addHeader(OS_VERSION, AppUtils.osVersion)
        builder.addHeader(DEVICE_ID, DeviceInfoHelper.getDeviceId(context) ?: "")
        builder.addHeader(CHANNEL, ChannelUtil.getChannel(context))
        val request = builder.build()
        val response = chain.proceed(request)
        // A token in the response replaces the stored one, so the next request sends it.
        val tokenNew = response.header(AUTHORIZATION)
        if (tokenNew != null && "" != tokenNew) {
            UserManager.saveToken(tokenNew)
        }
        return response
    }
}
