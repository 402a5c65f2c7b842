package com.beltevan.phone.android.business.main.ui.bbs.data

import lib.net.http.api.ApiClient

object BbsRepository {
    /**
     * Created by ApiClient on first use, then shared by every caller.
     */
    private val bbsService: DiscussApi by lazy { ApiClient.create(DiscussApi::class.java) }

    fun getBbsService(): DiscussApi {
        return bbsService
    }
}
