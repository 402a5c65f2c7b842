/*
 * Holds one discussion post with its author, an optional comment list and its counters. It is
 * Serializable, so it can be put into a Bundle or Intent.
 */
package com.beltevan.phone.android.business.main.ui.bbs.data

import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.feature.user.UserEntity
import java.io.Serializable

/**
 * Only is_liked and show_like_count are var, so only these two can change after construction. The
 * comments list is the one nullable field.
 */
data class DiscussDetailEntity(
    val comment_count: Int,
    val comments: List<Comment>?,
    val content: String,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    var is_liked: Boolean,
    val is_top: Boolean,
    val like_count: Int,
    val mem_id: Int,
    val member_info: UserEntity,
    val order_value: Int,
    val pic_url: String,
    val share_count: Int,
    val show_comment_count: Int,
    var show_like_count: Int,
    val show_share_count: Int,
    val virtual_comment_count: Int,
    val virtual_like_count: Int,
    val virtual_share_count: Int
) : Serializable
