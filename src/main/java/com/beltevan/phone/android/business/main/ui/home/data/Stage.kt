/*
 * A course stage that doubles as a HomeTabItem: its id and title serve as the tab id and tab name,
 * and its course list may be null.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.main.ui.home.view.HomeTabItem
import java.io.Serializable

data class Stage(
    val courses: List<CourseDetailEntity>?,
    val id: Int,
    val title: String,
) : Serializable, HomeTabItem {

    override fun getTabId(): Int = id
    override fun getTabName(): String = title
}
