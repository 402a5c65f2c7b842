/*
 * When ARouter injects OrderDetailActivity, this copies the "productId" int extra and the
 * "productType" string extra into its fields. An absent extra keeps the field's current value,
 * which is 0 or null unless set earlier.
 */
package com.beltevan.phone.android.business.pay

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of the activity from its launching intent
class `OrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as OrderDetailActivity
        // The current value serves as getIntExtra's default, so an absent extra changes nothing.
        substitute.productId = substitute.intent.getIntExtra("productId", substitute.productId)
        substitute.productType = substitute.intent.getStringExtra("productType") ?: substitute.productType
    }
}
