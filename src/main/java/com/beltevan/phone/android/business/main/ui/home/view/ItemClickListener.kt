package com.beltevan.phone.android.business.main.ui.home.view

import com.alibaba.android.arouter.launcher.ARouter
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.f.d_2
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.main.ui.home.adapter.CourseVideoAdapter

internal class ItemClickListener(
    private val courseAdapter: CourseVideoAdapter,
    private val tabView: HomeTabView
) : d_2 {

    override fun a(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast assumes every item is a CourseDetailEntity; anything else throws.
        val proId = (courseAdapter.L(position) as CourseDetailEntity).id
        // Opens "/home/courseDetail" with the course id under key "id", using the tab view's
        // context.
        ARouter.getInstance().build("/home/courseDetail")
            .withInt("id", proId)
            .navigation(tabView.context)
    }
}
