package com.beltevan.phone.android.business.pay

import java.io.Serializable

/**
 * 兑换券的请求体
 */
data class CdKeyBody(
    val cdkey: String
) : Serializable
