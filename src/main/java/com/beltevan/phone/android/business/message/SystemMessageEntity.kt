/*
 * Carries one system message; it is Serializable so it can be passed as a navigation extra.
 */
package com.beltevan.phone.android.business.message

import java.io.Serializable

data class SystemMessageEntity(
    val content: String?,
    val cover: String?,
    val created_at: String,
    val id: Int,
    val title: String
) : Serializable
