package com.beltevan.phone.android.business.article

import java.io.Serializable

/**
 * An article of the list and of its detail page; field names are the JSON keys. The counts and
 * is_liked are var so a like or a read can update them in place.
 */
data class ArticleDetailEntity(
    val id: Int,
    val title: String?,
    val author: String?,
    val detail: String,
    val tags: List<ArticleTag> = emptyList(),
    val created_at: String?,
    var is_liked: Boolean,
    var show_like_count: Int,
    var show_play_count: Int,
    val show_comment_count: Int,
    val share_count: Int,
    val comments: List<Comment>?
) : Serializable

/** A tag shown on an article row; the colors are "#RRGGBB" text. */
data class ArticleTag(
    val title: String?,
    val background_color: String?,
    val text_color: String?,
    val border_color: String?
) : Serializable
