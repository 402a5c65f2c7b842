package com.beltevan.phone.android.business.pay

import java.io.Serializable

/**
 * 创建订单的请求
 */
data class CreateOrderBody(
    val product_id: Int,
    val product_type: String,
    val pay_type: String,
    val addr_id: Int? = null,
    val coupon_id: Int? = null
) : Serializable
