/*
 * Copies the int extra "id" of the launching intent into VipIntroActivity.goodsId, keeping the
 * field's current value when the extra is absent. The cast throws ClassCastException if inject is
 * given any other target.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of the activity from its launching intent
class `VipIntroActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as VipIntroActivity
        substitute.goodsId = substitute.intent.getIntExtra("id", substitute.goodsId)
    }
}
