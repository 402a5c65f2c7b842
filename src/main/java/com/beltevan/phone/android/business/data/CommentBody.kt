/*
 * Serializable payload pairing content text with a product id and type, where reply_id defaults to
 * null when omitted.
 */
package com.beltevan.phone.android.business.data

import java.io.Serializable

data class CommentBody(val product_id: Int,
                       val product_type: String,
                       val content: String,
                       val reply_id: Int? = null) : Serializable
