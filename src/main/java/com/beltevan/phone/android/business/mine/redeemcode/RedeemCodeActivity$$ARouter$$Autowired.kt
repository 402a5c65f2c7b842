/*
 * Copies the launching intent's "redeemCode" string extra into RedeemCodeActivity.redeemCode when
 * ARouter injects that activity; an absent extra leaves it null, and passing any other object
 * fails the cast.
 */
package com.beltevan.phone.android.business.mine.redeemcode

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 自动注入redeemCode
 */
class `RedeemCodeActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance()
            .navigation(SerializationService::class.java)
        val substitute = `object` as RedeemCodeActivity
        substitute.redeemCode = substitute.intent.getStringExtra("redeemCode")
    }
}
