package com.beltevan.phone.android.business.main.ui.home

import android.widget.TextView
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.search.SearchActivity
import com.beltevan.phone.android.host.AppHost
import com.youth.banner.Banner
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
class HomeFragmentTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /** Whether the current screen (not one it covers) shows this text. */
    private fun shows(text: String): Boolean {
        fun walk(v: android.view.View): Boolean = v.visibility == android.view.View.VISIBLE &&
            ((v as? TextView)?.text?.toString() == text ||
                (v is android.view.ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) }))
        return walk(host.current!!.window.decorView)
    }

    @Test
    fun theHomeTabShowsThePageOfTheChosenProvinceAndSubjectAndOpensItsItems() {
        host.launch()
        host.tap("btnAgree"); host.waitFor(3000)
        host.tap("上海"); host.waitFor(1500)
        host.tap("事业单位")
        assertTrue(host.waitUntil(5000) { host.current is MainActivity && host.find("精选课程") != null })
        host.tap("btnIgnore"); host.waitFor(300)
        assertEquals("/school/pages/home?province_id=31&subject_id=2", server.last("/school/pages/home").path)

        // banners and floors as the server sent them for 事业单位 (the 公务员-only course is not there)
        assertEquals(2, (host.find("banner") as Banner<*, *>).realCount)
        assertTrue(shows("结构化面试全真模拟"))
        assertTrue(shows("北京面试封闭集训营"))
        assertFalse(shows("申论大作文高分写作"))
        assertFalse(shows("教师招聘教育综合知识"))

        // stage tabs: another tab shows its own courses
        host.tap("申论"); host.waitFor(1500)
        assertTrue(host.screen(), shows("申论大作文高分写作"))
        assertTrue(shows("教师招聘教育综合知识"))

        // a floor item opens its course
        host.tap("行测数量关系速算技巧")
        assertTrue(host.waitUntil(3000) { host.current is CourseDetailActivity })
        host.waitFor(1500)
        assertEquals("行测数量关系速算技巧", (host.find("tvCourseTitle") as TextView).text.toString())
        host.back(); host.waitFor(300)
        assertTrue(host.current is MainActivity)

        host.tap("searchLayout"); host.waitFor(300)
        assertTrue(host.current is SearchActivity)
    }
}
