/*
 * Checks the course tab for a guest. First, leaving the tab while the stub server holds its page
 * request, then releasing the request, must leave the app on MainActivity. Then the tab must show
 * its category tabs and first list, a category must ask for its own course list, and a course must
 * open its detail.
 */
package com.beltevan.phone.android.business.main.ui.course

import com.beltevan.phone.android.business.main.openAsGuest
import com.beltevan.phone.android.business.main.shows
import android.widget.TextView
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CourseFragmentTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()


    @Test
    fun theCourseTabShowsItsCategoriesAndACourseOfOneOpensItsDetail() {
        host.openAsGuest()
        // the tab left while its page is still on the way: the late answer is dropped with the tab's view
        server.hold("/school/pages/course")
        host.tap("navigation_course"); host.waitFor(300)
        host.tap("navigation_home"); host.waitFor(300)
        server.release("/school/pages/course"); host.waitFor(1000)
        assertTrue(host.screen(), host.current is MainActivity)

        host.tap("navigation_course"); host.waitFor(2000)

        for (tab in listOf("关注", "行测", "申论", "面试", "推荐")) assertTrue(host.screen(), host.shows(tab))
        // the video page is the one shown first, with the most played videos
        assertTrue(host.screen(), host.shows("图形推理之数量类"))

        host.tap("行测"); host.waitFor(1000)
        // The 行测 tab's list request must carry id=201 in its query.
        assertTrue(server.requests("/school/knowl/tagCourseList").any { it.path!!.contains("id=201") })
        host.tap("言语理解与表达精讲")
        assertTrue(host.waitUntil(3000) { host.current is CourseDetailActivity })
        host.waitFor(1500)
        assertEquals("言语理解与表达精讲", (host.find("tvCourseTitle") as TextView).text.toString())
        // The detail screen asks for the tapped course by its id, 304.
        assertEquals("/school/knowl/courseDetail?id=304", server.last("/school/knowl/courseDetail").path)
    }
}
