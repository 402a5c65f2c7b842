package com.beltevan.phone.android.business.video

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of the activity from its launching intent
class `AuthorAllVideoActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as AuthorAllVideoActivity
        substitute.authorId = substitute.intent.getIntExtra("id", substitute.authorId)
        // An absent extra keeps the default name.
        substitute.authorName = substitute.intent.getStringExtra("name") ?: substitute.authorName
    }
}
