/*
 * Opens a link by rewriting it through the registered interceptors and passing the result down a
 * chain of handlers built on first use. The chain tries web links first, then in-app ngk links,
 * and ends in a handler that accepts anything, so every parsed uri is handled by at least one of
 * them.
 */
package com.beltevan.phone.android.jump

import android.content.Context
import android.net.Uri
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.jump.handler.RouterHandler
import com.beltevan.phone.android.jump.handler.UnsupportedHandler
import com.beltevan.phone.android.jump.handler.UrlHandler
import com.beltevan.phone.android.jump.handler.WebHandler

object JumpManager {

    private var initialized:Boolean = false
    private val handlers:ArrayList<UrlHandler> = arrayListOf()
    private val interceptors:ArrayList<Interceptor> = arrayListOf()

    private fun ensureInitialized(context: Context) {
        if (!initialized) {
            registerHandlers(context)
            initialized = true
        }
    }

    /**
     * Interceptors run in the order added, each seeing the previous one's output.
     */
    private fun applyInterceptors(url: String):String {
        var result = url
        interceptors.forEach {
            result = it.intercept(result)
        }
        return result
    }

    private fun registerHandlers(context: Context) {
        handlers.add(WebHandler())
        handlers.add(RouterHandler())
        handlers.add(UnsupportedHandler())

        // Links each handler to the one after it; UnsupportedHandler accepts every uri, so it must
        // stay last.
        handlers.forEachIndexed { index, item ->
            if (index > 0) {
                handlers[index - 1].setNext(item)
            }
        }
    }

    /**
     * 跳转页面
     * @param context Context
     * @param url 跳转链接
     */
    @JvmStatic
    fun open(context: Context?, url: String?) {
        // A null context or a null or empty url is dropped silently.
        if (context == null || url.isNullOrEmpty()) return
        ensureInitialized(context)
        Logger.info("JumpManager start jump url=$url")
        val urlAfterIntercept = applyInterceptors(url)
        Logger.info("JumpManager after checkIntercept url=$urlAfterIntercept")
        val uri: Uri? = Uri.parse(urlAfterIntercept)
        uri?.let {
            handlers.firstOrNull()?.dispatch(context, it)
        }
    }

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }
}
