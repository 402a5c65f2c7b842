/*
 * Holds the extra visitor fields that are serialized to JSON and attached to the customer-service
 * chat link.
 */
package com.beltevan.phone.android.business.service

import java.io.Serializable

data class CustomerServicesOtherParams(
    val nickName: String,
    val peerId: String,
    val agent: String? = null,
    val cardInfo: Map<String, Any>? = null,
    val productInfo: Map<String, Any>? = null
): Serializable
