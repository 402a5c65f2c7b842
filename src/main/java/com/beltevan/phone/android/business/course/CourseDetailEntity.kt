/*
 * Holds one course's detail data, with fields named after their JSON keys. The exception is
 * materials, which Gson reads from the "Materials" key. A default video and a VIP flag are derived
 * from these fields.
 */
package com.beltevan.phone.android.business.course

import com.google.gson.annotations.SerializedName
import com.beltevan.phone.android.business.article.Comment

import java.io.Serializable

data class CourseDetailEntity(
        val comments: List<Comment>,
        val cover: String,
        val has_access: Boolean,
        val id: Int,
        val is_finished: Boolean,
        val is_free: Boolean,
        var is_liked: Boolean,
        val is_select: Boolean,
        val is_vip_free: Boolean,
        val lessons: List<Lesson>?,
        val origin_price: Double,
        val sale_price: Double,
        val show_sale_count: Int,
        val title: String,
        val vip_sale_price: Double,
        val material_url: String?,
        @SerializedName("Materials")
        val materials: ArrayList<MaterialEntity>?,
        val teacher: String,
        val teacher_intro: String,
        val plan_lesson_count: Int,
        val detail: String
) : Serializable {
    /**
     * First video of the first lesson; null when lessons is null or empty, or when that lesson's
     * videos are null or empty.
     */
    val defVideo: Video?
        get() = lessons?.firstOrNull()?.videos?.firstOrNull()

    val isVipCourse: Boolean
        get() {
            // True only for a paid course that VIP members get free: is_free false and is_vip_free
            // true gives true.
            return is_free.not() && is_vip_free
        }
}
