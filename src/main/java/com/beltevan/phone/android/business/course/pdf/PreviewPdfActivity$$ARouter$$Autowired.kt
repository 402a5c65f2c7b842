/*
 * Copies the "pdfUrl" and "pdfTitle" intent extras into the activity's fields; the activity checks
 * pdfUrl and finishes when it is null or empty.
 */
package com.beltevan.phone.android.business.course.pdf

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of the activity from its launching intent
class `PreviewPdfActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as PreviewPdfActivity
        // getStringExtra gives null for an absent extra.
        substitute.pdfUrl = substitute.intent.getStringExtra("pdfUrl")
        substitute.pdfTitle = substitute.intent.getStringExtra("pdfTitle")
    }
}
