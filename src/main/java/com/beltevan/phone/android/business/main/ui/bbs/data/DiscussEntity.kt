/*
 * Holds one board post as listed by getPostList, with its author in member_info; it is
 * Serializable so whole instances can be passed where Java serialization is required.
 */
package com.beltevan.phone.android.business.main.ui.bbs.data

import com.beltevan.phone.android.feature.user.UserEntity
import java.io.Serializable

data class DiscussEntity(
    val comment_count: Int,
    val content: String,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val is_select: Boolean,
    val is_top: Boolean,
    var is_liked: Boolean,
    val like_count: Int,
    val mem_id: Int,
    val member_info: UserEntity,
    val order_value: Int,
    val pic_url: String?,
    val share_count: Int,
    val show_comment_count: Int,
    var show_like_count: Int,
    val show_share_count: Int,
    val virtual_comment_count: Int,
    val virtual_like_count: Int,
    val virtual_share_count: Int
) : Serializable
