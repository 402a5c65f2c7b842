package com.beltevan.phone.android.business.login

import java.io.Serializable

/**
 * 获取短信的返回
 * @property sms_code String?
 */
data class GetSmsResponse(val sms_code: String?) : Serializable
