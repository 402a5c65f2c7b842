/*
 * Sends in-app links to ARouter and falls back to the next handler when ARouter is not initialised
 * or finds no route for the uri.
 */
package com.beltevan.phone.android.jump.handler

import com.alibaba.android.arouter.launcher.ARouter
import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.exception.InitException
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.beltevan.phone.android.common.log.Logger

/**
 * ARouter 界面跳转处理器，用于处理应用内 ngk 协议的链接
 */
class RouterHandler : UrlHandler() {

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme == "ngk" && uri.host == "app.example"
    }

    override fun handle(context: Context, uri: Uri) {
        try {
            navigate(uri, context)
        } catch (e: InitException) {
            Logger.error("NativePageHandler doHandle ARouter InitException e=$e")
            // ARouter was not initialised, so the link is passed on; in JumpManager's chain that
            // reaches UnsupportedHandler and shows a toast.
            getNext()?.dispatch(context, uri)
        }
    }

    private fun navigate(uri: Uri, context: Context) {
        ARouter.getInstance().build(uri).navigation(context, object : NavCallback() {

            override fun onArrival(postcard: Postcard?) {

            }

            // No route matched the path, so the uri continues down the chain.
            override fun onLost(postcard: Postcard?) {
                super.onLost(postcard)
                getNext()?.dispatch(context, uri)
            }
        })
    }
}
