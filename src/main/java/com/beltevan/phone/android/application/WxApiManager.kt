/*
 * Keeps one process-wide manager that creates the IWXAPI object, registers the app with it and
 * registers again whenever the refresh broadcast arrives. getOrCreate returns the shared instance,
 * keeping the context from the first caller; register builds the API on its first call, and later
 * calls do nothing.
 */
package com.beltevan.phone.android.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.properties.Delegates

class WxApiManager private constructor(
    private val context: Context
) {
    /**
     * Assigned by createApi; reading it before register has run throws IllegalStateException.
     */
    var api: IWXAPI by Delegates.notNull()
    private var registered = false

    companion object {
        @Volatile
        private var instance: WxApiManager? = null

        fun getOrCreate(context: Context): WxApiManager {
            // A volatile read outside the lock serves the common case; the second check under the
            // lock stops two threads from each creating an instance.
            val temp = instance
            if (temp != null)
                return temp
            synchronized(this) {
                var instance = WxApiManager.instance
                if (instance != null)
                    return instance
                instance = WxApiManager(context)
                WxApiManager.instance = instance
                return instance
            }
        }
    }

    private fun createApi() {
        api = WXAPIFactory.createWXAPI(context.applicationContext, "", true)
        api.registerApp("")
        // The application context is used, so the receiver is not tied to the caller's lifetime.
        context.applicationContext.registerReceiver(object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                api.registerApp("")
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    fun register() {
        // Repeat calls return here, so a second API object and receiver are not created.
        if (registered)
            return
        createApi()
        registered = true
    }
}
