/*
 * Searches from the home tab as a guest and opens a course from the results. The search must ask
 * the server for courses and must show the matching title but not an unrelated one. The opened
 * detail must then carry the title of the tapped course.
 */
package com.beltevan.phone.android.business.search

import com.beltevan.phone.android.business.main.openAsGuest
import com.beltevan.phone.android.business.main.shows
import android.widget.TextView
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SearchActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()


    @Test
    fun theHomeSearchFindsCoursesByKeywordAndOpensOne() {
        host.openAsGuest()
        host.tap("searchLayout")
        // waitUntil's result is asserted, so a screen that never opens fails here rather than in a
        // later find.
        assertTrue(host.waitUntil(3000) { host.current is SearchActivity })
        host.type("etKeyword", "面试")
        host.tap("tvSearch"); host.waitFor(1500)
        assertTrue(server.last("/school/pages/search").path!!.contains("type=course"))
        assertTrue(host.screen(), host.shows("结构化面试全真模拟"))
        // The unrelated course title must not appear, so the results are filtered by the keyword
        // and are not the whole course list.
        assertFalse(host.shows("申论大作文高分写作"))

        host.tap("结构化面试全真模拟")
        assertTrue(host.waitUntil(3000) { host.current is CourseDetailActivity })
        // The extra wait after the screen opens gives the detail time to fill in its title.
        host.waitFor(1500)
        assertEquals("结构化面试全真模拟", (host.find("tvCourseTitle") as TextView).text.toString())
    }
}
