/*
 * Holds one comment with its author, an optional replied-to user and its like state.
 */
package com.beltevan.phone.android.business.article

import com.beltevan.phone.android.feature.user.UserEntity
import java.io.Serializable

/**
 * Only is_liked and show_like_count are var, so like state can change in place; like_count cannot.
 */
data class Comment(
    val content: String,
    val created_at: String,
    val id: Int,
    var is_liked: Boolean,
    val like_count: Int,
    val mem_id: Int,
    val member_info: UserEntity,
    val reply_member_info: UserEntity?,
    val order_value: Int,
    val product_id: Int,
    val product_type: String,
    var show_like_count: Int,
    val updated_at: String
) : Serializable
