/*
 * Request body for giveLike and cancelLike, naming the item by id and type.
 */
package com.beltevan.phone.android.business.data

import java.io.Serializable

data class LikeBody(
    val product_id: Int,
    val product_type:String
) : Serializable
