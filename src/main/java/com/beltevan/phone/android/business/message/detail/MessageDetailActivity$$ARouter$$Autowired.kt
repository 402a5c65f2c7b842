package com.beltevan.phone.android.business.message.detail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.message.SystemMessageEntity

// Fills the @Autowired fields of the activity from its launching intent
class `MessageDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MessageDetailActivity
        // An absent or differently typed extra sets message to null.
        substitute.message = substitute.intent.getSerializableExtra("message") as? SystemMessageEntity
    }
}
