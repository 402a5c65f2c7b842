/*
 * Holds one exam record and formats its end_time for display. Both display getters parse end_time
 * with the pattern "yyyy-MM-dd HH:mm:ss". They fall back to empty text when parsing fails.
 */
package com.beltevan.phone.android.business.data

import com.beltevan.phone.android.utils.DateUtil
import java.io.Serializable

data class ExamEntity(
    val app_url: String,
    val begin_time: String,
    val cover: String,
    val created_at: String,
    val deleted_at: Any,
    val end_time: String,
    val id: Int,
    val is_publish: Boolean,
    val title: String
):Serializable {
    fun getShowYear():String{
        val date = DateUtil.parseDate(end_time, "yyyy-MM-dd HH:mm:ss")
        // Adds 1900 to the parsed year field. If parsing fails, this gives "".
        return date?.year?.plus(1900)?.toString() ?: ""
    }
    fun getShowMonthDay():String{
        val date = DateUtil.parseDate(end_time, "yyyy-MM-dd HH:mm:ss")
        // Adds 1 to the zero-based month, so index 0 is shown as 1. If parsing fails, only "月日"
        // remains.
        return "${date?.month?.plus(1) ?: ""}月${date?.date ?: ""}日"
    }

}
