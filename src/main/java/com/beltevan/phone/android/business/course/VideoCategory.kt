/*
 * Immutable, Serializable record for one video category, with ordering, type and timestamp fields.
 */
package com.beltevan.phone.android.business.course

import java.io.Serializable

data class VideoCategory(
    val created_at: String,
    val id: Int,
    val order_value: Int,
    val parent_id: Int,
    val title: String,
    val type: String,
    val updated_at: String
) : Serializable
