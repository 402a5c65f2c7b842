/*
 * Holds one video record with its Author, play counts, review state and like flags for the video
 * and its author.
 */
package com.beltevan.phone.android.business.course

import java.io.Serializable

/**
 * Only is_liked and is_liked_author are var; comments and deleted_at are typed Any, so their
 * content goes unchecked.
 */
data class BranchSchoolVideoEntity(
    val author: Author,
    val comments: List<Any>,
    val cover: String,
    val created_at: String,
    val created_bu_id: Int,
    val deleted_at: Any,
    val detail: String,
    val id: Int,
    var is_liked: Boolean,
    val is_publish: Boolean,
    val play_count: Int,
    val review_status: String,
    val show_play_count: Int,
    val title: String,
    val video_url: String,
    var is_liked_author: Boolean,
    val virtual_play_count: Int
) : Serializable
