/*
 * Immutable record for one offline course, holding price, sales-count, teacher and publish fields;
 * it is Serializable so it can travel as a single object.
 */
package com.beltevan.phone.android.business.course

import java.io.Serializable

/**
 * deleted_at is typed Any, so it accepts any value and readers must cast it.
 */
data class OfflineCourse(
    val cover: String,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val is_publish: Boolean,
    val need_lock: Boolean,
    val order_value: Int,
    val origin_price: Double,
    val sale_count: Int,
    val sale_price: Double,
    val show_sale_count: Int,
    val teacher: String,
    val teacher_intro: String,
    val title: String,
    val updated_at: String,
    val detail: String, // 详情
    val virtual_sale_count: Int
) : Serializable
