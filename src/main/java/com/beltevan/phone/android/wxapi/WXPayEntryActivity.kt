/*
 * Serves two roles in a WeChat pay. Started with WxPayParams, it sends the pay request and stays
 * open. When WeChat delivers its answer, handleIntent passes it to onResp, which finishes with the
 * answer's errCode.
 */
package com.beltevan.phone.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.beltevan.phone.android.application.WxApiManager
import com.beltevan.phone.android.support.pay.WxPay
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Hands the order to WeChat and returns WeChat's answer as key_pay_result_code (0 paid, -2
 * cancelled, -1 failed). When WeChat cannot take the order, the answer is -1: not paid.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api = WxApiManager.getOrCreate(this).api
        // Returns true when the intent carries a WeChat response, which is then delivered to
        // onResp. In that case no new request is sent.
        if (api.handleIntent(intent, this)) {
            return
        }
        val params = intent.getSerializableExtra("WxPayParams") as? WxPay.WxPayParams
        // A missing or wrongly typed extra, or a refused send, ends the activity at once with -1.
        // After a successful send the activity waits for onResp.
        if (params == null || !api.sendReq(params.toPayReq())) {
            finishWith(-1)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent current for this instance before the response is handled.
        setIntent(intent)
        WxApiManager.getOrCreate(this).api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        finishWith(resp.errCode)
    }

    private fun finishWith(code: Int) {
        // The result is always RESULT_OK, so it says only that a code came back; payment success
        // is read from key_pay_result_code.
        setResult(RESULT_OK, Intent().putExtra("key_pay_result_code", code))
        finish()
    }
}
