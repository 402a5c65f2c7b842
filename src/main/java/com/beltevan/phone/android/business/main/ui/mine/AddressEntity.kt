/*
 * Serializable shipping address with two derived display strings.
 */
package com.beltevan.phone.android.business.main.ui.mine

import java.io.Serializable

data class AddressEntity(
    val province: String,
    val city: String,
    val county: String,
    val address: String,
    val name: String,
    val phone: String,
    val is_default:Boolean,
    val mem_id:Int?=null,
    val id:Int?=null
) : Serializable{
  /**
   * Region only, space-separated; fullAddress joins all four parts with no separator.
   */
  val addressToCounty get() ="$province $city $county"
  val fullAddress get() ="$province$city$county$address"
}
