/*
 * Holds one MessageService, created by ApiFactory the first time messageService is read and reused
 * after that.
 */
package com.beltevan.phone.android.business.message

import app.net.ApiFactory

object MessageRepository {
    private val lazyMessageService =
        lazy { ApiFactory.create(MessageService::class.java) }
    val messageService: MessageService
        get() = lazyMessageService.value
}
