package com.beltevan.phone.android.business.message

import lib.common.network.retrofit.RetrofitClient

object MessageRepository {
    /**
     * The service is created on first access, not when this object is loaded.
     */
    private val lazyMessageService =
        lazy { RetrofitClient.create(MessageService::class.java) }
    val messageService: MessageService
        get() = lazyMessageService.value
}
