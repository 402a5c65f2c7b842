/*
 * Holds one item record as an immutable, Serializable data class whose snake_case properties keep
 * the field names of the incoming data, with two computed properties derived from those fields on
 * each read.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import java.io.Serializable

/**
 * Serializable needs every property value to be serializable at runtime, so deleted_at and author,
 * typed Any, must hold serializable objects or writing the record throws.
 */
data class ItemData(
    val app_url: String?,
    val begin_time: String,
    val comment_count: Int,
    val cover: String,
    val created_at: String,
    val created_bu_id: Int,
    val deleted_at: Any,
    val end_time: String,
    val id: Int,
    val is_free: Boolean,
    val is_publish: Boolean,
    val is_select: Boolean,
    val is_vip_free: Boolean,
    val like_count: Int,
    val order_value: Int,
    val origin_price: Double,
    val pic_url: String,
    val position: String,
    val review_status: String,
    val sale_count: Int,
    val sale_price: Double,
    val select_begin_time: String,
    val select_end_time: String,
    val share_count: Int,
    val show_comment_count: Int,
    val show_like_count: Int,
    val show_sale_count: Int,
    val show_share_count: Int,
    val title: String,
    val type: String,
    val updated_at: String,
    val vip_sale_price: Double,
    val virtual_comment_count: Int,
    val virtual_like_count: Int,
    val virtual_sale_count: Int,

    val teacher: String,
    val teacher_intro: String,
    val plan_lesson_count: Int,
    val play_count: Int,
    val author: Any?,
    val show_category: String,
    val status: String?,
    val subject: String?,
    val area: String?,
    val target_count: Int,
    val virtual_share_count: Int
) : Serializable {

    /**
     * Read from cover, not pic_url, each time; nothing extra is stored.
     */
    val tmpImaUrl: String
        get() = cover

    /**
     * True only when is_free is false and is_vip_free is true; if is_free is true the result is
     * false whatever is_vip_free holds.
     */
    val isVipCourse: Boolean
        get() = !is_free && is_vip_free
}
