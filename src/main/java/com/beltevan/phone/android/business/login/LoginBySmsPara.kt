/*
 * Holds the phone number and code sent to loginBySms.
 */
package com.beltevan.phone.android.business.login

import java.io.Serializable

data class LoginBySmsPara(val phone: String, val sms_code: String) : Serializable {
}
