/*
 * Serializable course category whose type string is compared exactly, case-sensitively, against
 * the companion constants; a type matching none of them makes every is-check false.
 */
package com.beltevan.phone.android.business.main.ui.course

import java.io.Serializable

data class Category(
    val ID: Int,
    val title: String,
    val type: String
) : Serializable {
    fun isFollow() : Boolean {
        return type == CATEGORY_FOLLOW
    }

    fun isVideo() : Boolean {
        return type == CATEGORY_VIDEO
    }

    fun isSubject() : Boolean {
        return type == CATEGORY_SUBJECT
    }

    companion object {
        const val CATEGORY_FOLLOW = "follow"
        const val CATEGORY_SUBJECT = "subject"
        const val CATEGORY_VIDEO = "video"
    }
}
