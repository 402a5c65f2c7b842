/*
 * Describes one membership product with prices, duration, display text and publish state, kept as
 * an immutable Serializable value.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

/**
 * badge is the only nullable field; deleted_at is non-null Any, so its runtime type must be
 * checked.
 */
data class VipGoodsEntity(
        val cover: String,
        val created_at: String,
        val deleted_at: Any,
        val id: Int,
        val intro_pic: String,
        val intro: String,
        val is_publish: Boolean,
        val order_value: Int,
        val origin_price: Double,
        val sale_price: Double,
        val time_len: Int,
        val time_type: String,
        val title: String,
        val updated_at: String,
        val badge: String?
) : Serializable
