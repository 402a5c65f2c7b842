/*
 * Immutable video record holding its author, text, media URLs, review and publish flags, and play,
 * like and comment counts.
 */
package com.beltevan.phone.android.business.main.ui.course

import java.io.Serializable

/**
 * Serializing an instance also serializes author and the runtime values of comments and
 * deleted_at, so these must be serializable or writing fails.
 */
data class VideoAdvert(
    val author: Author,
    val comment_count: Int,
    val comments: Any,
    val cover: String,
    val created_at: String,
    val created_bu_id: Int,
    val deleted_at: Any,
    val detail: String,
    val id: Int,
    val is_liked: Boolean,
    val is_publish: Boolean,
    val like_count: Int,
    val play_count: Int,
    val review_status: String,
    val show_category: String,
    val show_comment_count: Int,
    val show_like_count: Int,
    val show_play_count: Int,
    val title: String,
    val video_url: String,
    val virtual_comment_count: Int,
    val virtual_like_count: Int,
    val virtual_play_count: Int
) : Serializable
