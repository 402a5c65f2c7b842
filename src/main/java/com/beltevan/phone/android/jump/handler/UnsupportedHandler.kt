/*
 * Catch-all end of the handler chain: it accepts any uri and shows a toast, with the full uri in
 * debug builds and a fixed message otherwise.
 */
package com.beltevan.phone.android.jump.handler

import android.content.Context
import android.net.Uri
import app.toast.ToastManager
import com.beltevan.phone.android.application.base.AppEnvironment

class UnsupportedHandler : UrlHandler() {

    override fun canHandle(uri: Uri): Boolean {
        return true
    }

    override fun handle(context: Context, uri: Uri) {
        val msg = when (AppEnvironment.isDebug) {
            true -> "不支持该类型跳转：$uri"
            else -> "当前版本不支持"
        }
        ToastManager.showToastText(msg)
    }
}
