/*
 * Holds one banner record with snake_case fields and all timestamps as plain strings; being
 * Serializable, it can be put whole into a Bundle.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import java.io.Serializable

data class Banner(
  val app_url: String,
  val begin_time: String,
  val created_at: String,
  val deleted_at: Any,
  val end_time: String,
  val id: Int,
  val is_publish: Boolean,
  val order_value: Int,
  val pic_url: String,
  val position: String,
  val title: String,
  val type: String,
  val updated_at: String
) : Serializable
