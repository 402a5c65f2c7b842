package com.beltevan.phone.android.business.login

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.y.a
import retrofit2.y.o

/**
 * Every call wraps its result in BaseResponse and must run inside a coroutine.
 */
interface LoginApi {
    @o("/member/sms/sendSms")
    suspend fun sendSms(@a getSmsPara: GetSmsPara): BaseResponse<GetSmsResponse>

    @o("/member/client/loginBySms")
    suspend fun loginBySms(@a loginBySmsPara: LoginBySmsPara): BaseResponse<LoginResponse>

    /**
     * Takes no parameters, so any credential must travel outside this call's arguments.
     */
    @o("/member/client/loginByToken")
    suspend fun loginByToken(): BaseResponse<LoginResponse>
}
