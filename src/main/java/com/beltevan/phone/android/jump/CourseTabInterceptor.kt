/*
 * Rewrites the exact course-tab link to the main page with selectIndex set to the course tab's
 * ordinal, passing every other url through unchanged.
 */
package com.beltevan.phone.android.jump

import com.beltevan.phone.android.business.main.ui.MainTabIndex

class CourseTabInterceptor : Interceptor {

    override fun intercept(url: String): String {
        if (url == "ngk://app.example/course/tabCourse") {
            return "ngk://app.example/main/main?selectIndex=${MainTabIndex.COURSE.ordinal}"
        }
        return super.intercept(url)
    }
}
