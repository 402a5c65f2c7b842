/*
 * Starts a WeChat Pay payment through WXPayEntryActivity and reports the outcome to a PayCallback.
 * pay passes the parameters as a serializable intent extra, calls onStart, and launches the
 * activity for a result. The result callback then maps an integer code in the returned intent to
 * success, cancel or failure. toPayReq copies the parameters into the SDK's PayReq request object.
 */
package com.beltevan.phone.android.support.pay

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.beltevan.phone.android.utils.startActivityForResult
import com.beltevan.phone.android.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import java.io.Serializable

class WxPay(private val activity: FragmentActivity) {
    data class WxPayParams(
        val appid: String,
        val partnerId: String,
        val prepayId: String,
        val sign: String,
        val nonceStr: String,
        val timeStamp: String,
        val packageValue: String = "Sign=WXPay"
    ) : Serializable {
        /**
         * Builds a new PayReq on each call, copying every field one to one.
         */
        fun toPayReq(): PayReq {
            val req = PayReq()
            req.appId = appid
            req.partnerId = partnerId
            req.prepayId = prepayId
            req.packageValue = packageValue
            req.nonceStr = nonceStr
            req.timeStamp = timeStamp
            req.sign = sign
            return req
        }
    }

    data class WxPayResult(
        val orderId: String
    ) : Serializable

    fun pay(payParams: WxPayParams, listener: PayCallback<WxPayResult>) {
        val intent = Intent(activity, WXPayEntryActivity::class.java)
        intent.putExtra("WxPayParams", payParams)
        listener.onStart()

        startActivityForResult(activity, intent, REQUEST_CODE) { requestCode, resultCode, data ->
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // With null data the code is null, and a missing extra gives -1, which leads to
                // onFailure. A null code, any code other than 0, -2 or -1, or a result other than
                // RESULT_OK calls no listener method.
                val code = data?.getIntExtra("key_pay_result_code", -1);
                when (code) {
                    0 -> listener.onSuccess(WxPayResult(payParams.partnerId))
                    -2 -> listener.onCancel("支付取消")
                    -1 -> listener.onFailure(Exception("支付失败"))
                }
            }
        }
    }

    companion object {
        /**
         * The result callback checks this code before reading the payment result.
         */
        private const val REQUEST_CODE = 10010
    }
}
