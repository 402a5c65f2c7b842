/*
 * Rewrites a url before dispatch; by default it returns the url unchanged.
 */
package com.beltevan.phone.android.jump

interface Interceptor {

    fun intercept(url:String):String {
        return url
    }

}
