/*
 * OkHttp interceptor that reads the JSON body of API responses and reports problems as toasts. A
 * code of NeedLogin opens the login route, any other non-success code that has a message shows
 * that message, and HTTP 4xx or 5xx shows the message or a generic server error. Reading the body
 * consumes it, so the response is rebuilt with the same text. If the call throws, a no-network
 * toast appears when offline and the exception is rethrown.
 */
package com.beltevan.phone.android.application.interceptor

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.application.base.ServerConfig
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.NetworkUtils
import app.toast.ToastManager
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.IOException

class ResponseInterceptor(private val context: Context) : Interceptor {

    private fun parseCode(body: String): String? {
        return try {
            // optString gives empty text, not null, when the key is missing; null comes only from
            // a body that does not parse as a JSON object.
            JSONObject(body).optString("code")
        } catch (ignored: Exception) {
            null
        }
    }

    private fun parseMessage(body: String): String? {
        return try {
            JSONObject(body).optString("message")
        } catch (ignored: Exception) {
            null
        }
    }

    private fun isApiUrl(url: String): Boolean {
        return url.contains(ServerConfig.BASE_API_URL)
    }

    private fun handleNeedLogin(message: String?) {
        // Without a server message, the fallback text is chosen by login state.
        val msg = if (message.isNullOrEmpty()) {
            if (UserManager.isLoggedIn()) "" else ""
        } else {
            message
        }
        ARouter.getInstance().build("/main/login").navigation(context)
        ToastManager.showToastText(msg)
    }

    private fun handleHttpError(response: Response, message: String?) {
        // Covers codes 400 to 599; other unsuccessful codes, such as 3xx, show nothing.
        if (response.code() in 400..499 || response.code() in 500..599) {
            showServerError(message)
        }
    }

    private fun showServerError(message: String?) {
        val msg = if (message.isNullOrEmpty()) context.getString(R.string.common_toast_server_error) else message
        ToastManager.showToastText(msg)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            val response = chain.proceed(request)
            val url = request.url().toString()
            if (!isApiUrl(url)) {
                return response
            }
            val originalBody = response.body()
            // string reads the whole body into memory; a missing body becomes empty text, which
            // fails JSON parsing, so code and message are both null.
            val bodyString = originalBody?.string() ?: ""
            val code = parseCode(bodyString)
            val message = parseMessage(bodyString)
            when {
                // isSuccessful covers 200 to 299; only then is the JSON code examined.
                response.isSuccessful -> {
                    when {
                        code == "success" -> {
                            // nothing to report
                        }
                        code == "NeedLogin" -> handleNeedLogin(message)
                        // A non-success code with no message shows nothing.
                        message.isNullOrEmpty() -> {
                        }
                        else -> {
                            ToastManager.showToastText(message)
                        }
                    }
                }
                else -> {
                    handleHttpError(response, message)
                }
            }
            // The body was consumed above, so hand back a fresh copy
            val newResponse = response.newBuilder().body(ResponseBody.create(originalBody?.contentType(), bodyString)).build()
            return newResponse
        } catch (e: Exception) {
            // The network check only decides the toast; the original exception still reaches the
            // caller.
            if (!NetworkUtils.isConnected(context)) {
                ToastManager.showToast(R.string.common_toast_no_net_error)
            }
            throw e
        }
    }
}
