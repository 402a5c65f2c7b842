package com.beltevan.phone.android.business.login

import java.io.Serializable

/**
 * 获取短信的参数
 * @property phone String
 * @property type String 默认为 AppLogin
 */
data class GetSmsPara(val phone: String, val type: String = "AppLogin") : Serializable
