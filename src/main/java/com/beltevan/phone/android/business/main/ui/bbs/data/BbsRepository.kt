package com.beltevan.phone.android.business.main.ui.bbs.data

import app.net.ApiFactory

object BbsRepository {
    /**
     * Created by ApiFactory on first use, then shared by every caller.
     */
    @get:JvmName("lazyBbsService")
    private val bbsService: DiscussApi by lazy { ApiFactory.create(DiscussApi::class.java) }

    fun getBbsService(): DiscussApi {
        return bbsService
    }
}
