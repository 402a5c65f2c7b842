/*
 * Request body for postDiscuss; content and pic_url are both non-null.
 */
package com.beltevan.phone.android.business.main.ui.bbs.data

import java.io.Serializable

data class PostDiscussBody(
    val content: String,
    val pic_url: String
) : Serializable
