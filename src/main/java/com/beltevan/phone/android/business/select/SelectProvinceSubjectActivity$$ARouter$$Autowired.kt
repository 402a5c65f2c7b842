/*
 * ARouter runs this injector on the activity: it casts the target, then copies three intent extras
 * into its fields.
 */
package com.beltevan.phone.android.business.select

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Fills the @Autowired fields of the activity from its launching intent
class `SelectProvinceSubjectActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other target type throws ClassCastException here.
        val substitute = target as SelectProvinceSubjectActivity
        // A missing boolean or int extra keeps the field's current value, so the defaults true and
        // 1 survive.
        substitute.canSkip = substitute.intent.getBooleanExtra("canSkip", substitute.canSkip)
        // getStringExtra has no fallback, so a missing extra sets selectType to null instead of
        // keeping "province".
        substitute.selectType = substitute.intent.getStringExtra("selectType")
        substitute.from = substitute.intent.getIntExtra("from", substitute.from)
    }
}
