/*
 * Immutable goods record with the same fields as GoodsEntity plus a detail string; serializing it
 * fails unless deleted_at holds a Serializable value.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

data class GoodsDetailEntity(
    val cover: String,
    val created_at: String,
    val created_bu_id: Int,
    val deleted_at: Any,
    val detail: String,
    val id: Int,
    val is_general: Boolean,
    val is_publish: Boolean,
    val origin_price: Double,
    val review_status: String,
    val sale_count: Int,
    val sale_price: Double,
    val show_sale_count: Int,
    val title: String,
    val updated_at: String,
    val virtual_sale_count: Int
) : Serializable
