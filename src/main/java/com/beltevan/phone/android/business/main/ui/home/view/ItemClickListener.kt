/*
 * Opens the course detail screen for a tapped grid item, passing its course id through ARouter
 * from the tab view's context.
 */
package com.beltevan.phone.android.business.main.ui.home.view

import com.alibaba.android.arouter.launcher.ARouter
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.beltevan.phone.android.business.main.ui.home.adapter.CourseVideoAdapter

internal class ItemClickListener(
    private val courseAdapter: CourseVideoAdapter,
    private val tabView: HomeTabView
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is read from the adapter captured at construction, not from the callback's
        // adapter argument.
        val proId = courseAdapter.getItem(position).id
        ARouter.getInstance().build("/home/courseDetail")
            .withInt("id", proId)
            .navigation(tabView.context)
    }
}
