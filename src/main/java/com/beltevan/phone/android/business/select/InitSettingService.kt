/*
 * Retrofit endpoint that GETs the province and subject lists and their defaults, wrapped in a
 * BaseResponse.
 */
package com.beltevan.phone.android.business.select

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.GET

interface InitSettingService {
    @GET("/school/core/initSetting")
    suspend fun initSetting(): BaseResponse<ProvinceSubjectResponse>
}
