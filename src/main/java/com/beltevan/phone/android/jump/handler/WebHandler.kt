/*
 * Opens http and https links in WebViewActivity, passing the full uri string as its url.
 */
package com.beltevan.phone.android.jump.handler

import android.content.Context
import android.net.Uri
import com.beltevan.phone.android.business.webview.WebViewActivity

/**
 * Web 页面链接处理器，用于处理所有 http/https 链接
 */
class WebHandler : UrlHandler() {

    private val httpScheme = "http"
    private val httpsScheme = "https"

    override fun canHandle(uri: Uri): Boolean {
        // The match is exact, so a scheme written in upper case is not taken here.
        return uri.scheme == httpScheme || uri.scheme == httpsScheme
    }

    override fun handle(context: Context, uri: Uri) {
        WebViewActivity.start(context, uri.toString())
    }
}
