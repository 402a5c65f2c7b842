/*
 * Popup payload from getServicePopup, with a title, a picture, a link, a time window and a publish
 * flag.
 */
package com.beltevan.phone.android.business.data

import java.io.Serializable

/**
 * All times, including begin_time and end_time, are kept as raw strings, and nothing here parses
 * them.
 */
data class ServicePopupEntity(
    val app_url: String,
    val begin_time: String,
    val created_at: String,
    val deleted_at:Any,
    val end_time: String,
    val id: Int,
    val is_publish: Boolean,
    val order_value: Int,
    val pic_url: String,
    val position: String,
    val title: String,
    val type: String,
    val updated_at:String
) : Serializable
