/*
 * Holds one order record as immutable values; as a Serializable data class it can be passed whole
 * and compared by value.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

/**
 * bg_user_id and transaction_id are typed Any, so readers must check their runtime type; amounts
 * are Double.
 */
data class OrderEntity(
    val bg_user_id: Any,
    val created_at: String,
    val discount: Double,
    val id: Int,
    val mem_id: Int,
    val paid: Double,
    val pay_time: String,
    val pay_type: String,
    val product_cover: String,
    val product_id: Int,
    val product_title: String,
    val product_type: String,
    val status: String,
    val tid: String,
    val total_fee: Double,
    val transaction_id: Any,
    val updated_at: String
) : Serializable
