package com.beltevan.phone.android.business.main.ui.home.view

import com.alibaba.android.arouter.launcher.ARouter
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.main.ui.home.adapter.CourseVideoAdapter

internal class ItemClickListener(
    private val courseAdapter: CourseVideoAdapter,
    private val tabView: HomeTabView
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast assumes every item is a CourseDetailEntity; anything else throws.
        val proId = (courseAdapter.getItem(position) as CourseDetailEntity).id
        // Opens "/home/courseDetail" with the course id under key "id", using the tab view's
        // context.
        ARouter.getInstance().build("/home/courseDetail")
            .withInt("id", proId)
            .navigation(tabView.context)
    }
}
