/*
 * Injects the launch intent's "id" int extra into a CourseDetailActivity's courseId when
 * ARouter.inject is called on it.
 */
package com.beltevan.phone.android.business.course

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CourseDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as CourseDetailActivity
        // If the extra is absent, the field keeps its current value, which is 0 unless set
        // earlier.
        substitute.courseId = substitute.intent.getIntExtra("id", substitute.courseId)
    }
}
