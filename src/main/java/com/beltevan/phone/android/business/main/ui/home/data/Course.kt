/*
 * Holds one course record, with its pricing, sale counts, publish and review state and timestamps.
 * It is Serializable, so it can go through Java serialization.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import java.io.Serializable

data class Course(
    val cover: String,
    val created_at: String,
    val created_bu_id: Int,
    val deleted_at: Any,
    val id: Int,
    val is_free: Boolean,
    val is_publish: Boolean,
    val is_select: Boolean,
    val is_vip_free: Boolean,
    val order_value: Int,
    val origin_price: Double,
    val review_status: String,
    val sale_count: Int,
    val sale_price: Double,
    val show_sale_count: Int,
    val title: String,
    val updated_at: String,
    val vip_sale_price: Double,
    val virtual_sale_count: Int
): Serializable {
    /**
     * Returns cover on every read.
     */
    val tmpImaUrl
        get() = cover
}
