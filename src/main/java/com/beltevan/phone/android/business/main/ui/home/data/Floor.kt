/*
 * Models one home page section, a titled list of items with an optional more link; Gson fills
 * dataList from the JSON key data, and Serializable lets it be passed whole.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Floor(
    val more_url: String,
    @SerializedName("data")
    val dataList: List<ItemData>?,
    val item_type: String,
    val limit: Int,
    val show_more: Boolean,
    val show_title: Boolean,
    val title: String?,
    val title_pic_url: String?,
    val more_text: String?,
    val type: String
) : Serializable {
    /**
     * These are the known item_type strings; since item_type is a plain String, any other value
     * matches none of them.
     */
    companion object {
        const val ITEM_TYPE_ARTICLE = "article"
        const val ITEM_TYPE_COURSE = "course"
        const val ITEM_TYPE_EXAMS = "exams"
        const val ITEM_TYPE_VIDEO = "video"
        const val ITEM_TYPE_OFFLINE_COURSE = "offlineCourse"
        const val ITEM_TYPE_PIC = "pic"
    }
}
