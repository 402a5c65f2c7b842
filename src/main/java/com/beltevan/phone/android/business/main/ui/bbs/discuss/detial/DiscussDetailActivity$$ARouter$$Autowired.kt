package com.beltevan.phone.android.business.main.ui.bbs.discuss.detial

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of the activity from its launching intent
class `DiscussDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as DiscussDetailActivity
        // The extra "id" fills discussId; an absent extra keeps the current value.
        substitute.discussId = substitute.intent.getIntExtra("id", substitute.discussId)
    }
}
