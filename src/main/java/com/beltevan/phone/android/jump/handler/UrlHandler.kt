package com.beltevan.phone.android.jump.handler

import android.content.Context
import android.net.Uri

/**
 * 跳转链接 Handler 基类
 */
abstract class UrlHandler {

    private var next: UrlHandler? = null

    /**
     * 是否可以处理
     * @param uri Uri
     * @return 是否可以处理
     */
    abstract fun canHandle(uri: Uri): Boolean

    /**
     * 具体执行跳转操作
     * @param context Context
     * @param uri Uri
     */
    protected abstract fun handle(context: Context, uri: Uri)

    protected fun getNext() = next

    /**
     * 派发链接
     * @param context Context
     * @param uri Uri
     */
    fun dispatch(context: Context, uri: Uri) {
        if (canHandle(uri)){
            handle(context, uri)
        } else {
            next?.dispatch(context, uri)
        }
    }

    /**
     * 设置责任链下一个 handler
     */
    fun setNext(nextHandler: UrlHandler){
        this.next = nextHandler
    }
}
