/*
 * Immutable order-creation result holding goods, prices and payment fields; serializing it also
 * requires the nested Wxpay instance to be Serializable.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

data class CreateOrderResponse(
    val discount: Double,
    val goods_info: GoodsInfo,
    val order_id: Int,
    val paid_price: Double,
    val pay_type: String,
    val status: String,
    val tid: String,
    val wxpay: Wxpay
) : Serializable
