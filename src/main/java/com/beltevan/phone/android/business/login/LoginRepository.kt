/*
 * Builds a single LoginApi client from ApiFactory against BASE_API_URL on the first
 * getLoginService call, then reuses it.
 */
package com.beltevan.phone.android.business.login

import com.beltevan.phone.android.application.base.ServerConfig
import app.net.ApiFactory

object LoginRepository {

    private val loginServiceLazy = lazy {
        ApiFactory.create(
            LoginApi::class.java,
            ServerConfig.BASE_API_URL
        )
    }

    fun getLoginService(): LoginApi {
        return loginServiceLazy.value
    }
}
