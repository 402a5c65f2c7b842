/*
 * Declares the Retrofit call that fetches one page of system messages, paged by offset, with a
 * default page size of 20.
 */
package com.beltevan.phone.android.business.message

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface MessageService {

    @GET("/school/core/sysMessageList")
    suspend fun getSystemMessage(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<SystemMessageEntity>>
}
