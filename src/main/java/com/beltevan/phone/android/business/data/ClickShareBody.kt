/*
 * Serializable payload identifying a product by numeric id and type string.
 */
package com.beltevan.phone.android.business.data

import java.io.Serializable

data class ClickShareBody(
    val product_id: Int,
    val product_type: String,
) : Serializable
