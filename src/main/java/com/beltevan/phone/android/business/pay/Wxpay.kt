/*
 * Carries the fields of one payment request as strings.
 */
package com.beltevan.phone.android.business.pay

import java.io.Serializable

/**
 * `package` needs backticks because package is a Kotlin keyword.
 */
data class Wxpay(
        val appid: String,
        val noncestr: String,
        val `package`: String,
        val partnerid: String,
        val prepayid: String,
        val sign: String,
        val signtype: String,
        val timestamp: String
) : Serializable
