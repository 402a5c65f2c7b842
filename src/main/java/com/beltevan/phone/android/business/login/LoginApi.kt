/*
 * Declares the Retrofit calls for SMS login: sending a code, logging in with that code, and
 * logging in by token with no request body, each wrapped in BaseResponse.
 */
package com.beltevan.phone.android.business.login

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {
    @POST("/member/sms/sendSms")
    suspend fun sendSms(@Body getSmsPara: GetSmsPara): BaseResponse<GetSmsResponse>

    @POST("/member/client/loginBySms")
    suspend fun loginBySms(@Body loginBySmsPara: LoginBySmsPara): BaseResponse<LoginResponse>

    @POST("/member/client/loginByToken")
    suspend fun loginByToken(): BaseResponse<LoginResponse>
}
