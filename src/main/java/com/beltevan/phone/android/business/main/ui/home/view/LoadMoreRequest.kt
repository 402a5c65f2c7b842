package com.beltevan.phone.android.business.main.ui.home.view

import com.beltevan.phone.android.business.course.CourseDetailEntity

/**
 * Loads one page of a home tab's courses; the callback gets null on failure.
 */
interface LoadMoreRequest {
    fun requestMore(
        tagId: Int,
        offset: Int,
        limite: Int,
        callBack: (List<CourseDetailEntity>?) -> Unit,
    )
}
