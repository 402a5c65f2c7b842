/*
 * Serializable record of a course author's profile fields, carried along inside course data.
 */
package com.beltevan.phone.android.business.main.ui.course

import java.io.Serializable

data class Author(
    val avatar_url: String,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val nick: String,
    val phone: String,
    val pwd: String,
    val type: String,
    val updated_at: String
) : Serializable
