package com.beltevan.phone.android.business.pay

import java.io.Serializable

/**
 * 关闭订单请求体
 */
data class CloseOrderBody(val tid: String) : Serializable
