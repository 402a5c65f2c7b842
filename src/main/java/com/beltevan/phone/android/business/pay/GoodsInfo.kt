/*
 * Immutable goods summary nested inside CreateOrderResponse and serialized along with it.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

data class GoodsInfo(
    val cover: String,
    val id: Int,
    val origin_price: Double,
    val price: Double,
    val title: String,
    val type: String
) : Serializable
