/*
 * Starts a single payment by creating a WxPay for the given activity and passing the parameters
 * and listener to it.
 */
package com.beltevan.phone.android.support.pay

import androidx.fragment.app.FragmentActivity

object WxPayLauncher {
    fun launchPay(activity: FragmentActivity, wxPayParams: WxPay.WxPayParams, payStateListener: PayCallback<WxPay.WxPayResult>) {
        WxPay(activity).pay(wxPayParams, payStateListener)
    }
}
