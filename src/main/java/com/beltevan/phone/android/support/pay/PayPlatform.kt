/*
 * Lists the payment platforms; WX is its only value.
 */
package com.beltevan.phone.android.support.pay

enum class PayPlatform {
    WX
}
