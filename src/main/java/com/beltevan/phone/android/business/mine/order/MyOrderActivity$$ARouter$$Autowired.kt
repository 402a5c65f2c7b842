/*
 * When ARouter injects MyOrderActivity, this copies the "from" extra into sourcePage and the
 * "type" extra into orderType. Each missing extra leaves its field unchanged. After a successful
 * payment, OrderDetailActivity sends "paySuccess" and "bought" here.
 */
package com.beltevan.phone.android.business.mine.order

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of the activity from its launching intent
class `MyOrderActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MyOrderActivity
        substitute.sourcePage = substitute.intent.getStringExtra("from") ?: substitute.sourcePage
        substitute.orderType = substitute.intent.getStringExtra("type") ?: substitute.orderType
    }
}
