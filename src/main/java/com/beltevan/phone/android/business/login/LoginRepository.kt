package com.beltevan.phone.android.business.login

import com.beltevan.phone.android.application.base.ServerConfig
import lib.kit.net.service.ServiceFactory

object LoginRepository {

    /**
     * Built once on first use; the base URL is read at that moment, so later ServerConfig changes
     * do not apply.
     */
    private val loginServiceLazy = lazy {
        ServiceFactory.create(
            LoginApi::class.java,
            ServerConfig.getBaseApiUrl()
        )
    }

    fun getLoginService(): LoginApi {
        return loginServiceLazy.value
    }
}
