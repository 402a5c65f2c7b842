package com.beltevan.phone.android.business.article

import java.io.Serializable

/**
 * An article of the list and of its detail page; field names are the JSON keys. The counts and
 * is_liked are var so a like or a read can update them in place. Every field has a default, so
 * Gson builds it with the no-argument constructor and a missing key keeps its default.
 */
data class ArticleDetailEntity(
    val id: Int = 0,
    val title: String? = null,
    val author: String? = null,
    val detail: String = "",
    val tags: List<ArticleTag> = emptyList(),
    val created_at: String? = null,
    var is_liked: Boolean = false,
    var show_like_count: Int = 0,
    var show_play_count: Int = 0,
    val show_comment_count: Int = 0,
    val share_count: Int = 0,
    val comments: List<Comment>? = null
) : Serializable

/** A tag shown on an article row; the colors are "#RRGGBB" text. */
data class ArticleTag(
    val title: String?,
    val background_color: String?,
    val text_color: String?,
    val border_color: String?
) : Serializable
