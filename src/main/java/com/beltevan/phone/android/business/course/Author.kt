/*
 * Holds an author profile read by Gson, with one renamed field.
 */
package com.beltevan.phone.android.business.course

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills isFollow from the JSON key is_liked; because it is var, it can change in place.
 */
data class Author(
    val avatar_url: String,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val nick: String,
    val phone: String,
    val pwd: String,
    val type: String,
    @SerializedName("is_liked")
    var isFollow: Boolean,
    val updated_at: String
) : Serializable
