package com.beltevan.phone.android.business.article.detail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of the activity from its launching intent
class `ArticleDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ArticleDetailActivity
        // The extra "id" fills articleId; an absent extra keeps the current value.
        substitute.articleId = substitute.intent.getIntExtra("id", substitute.articleId)
    }
}
