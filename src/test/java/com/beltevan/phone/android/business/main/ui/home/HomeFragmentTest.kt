package com.beltevan.phone.android.business.main.ui.home

import com.beltevan.phone.android.business.main.shows
import android.widget.TextView
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.search.SearchActivity
import com.beltevan.phone.android.host.AppHost
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
        assertEquals(3, (host.find("banner") as Banner<*, *>).realCount)
        assertTrue(host.shows("结构化面试全真模拟"))
        assertTrue(host.shows("北京面试封闭集训营"))
        assertFalse(host.shows("申论大作文高分写作"))
        assertFalse(host.shows("教师招聘教育综合知识"))

        // stage tabs: another tab shows its own courses, and a next page that comes after the user
        // went on to a third tab goes to the tab that asked for it
        server.store().insert("courses", JsonObject().apply { addProperty("title", "申论真题精讲"); add("tag_ids", JsonArray().apply { add(202) }) })
        server.hold("/school/knowl/tagCourseList")
        host.tap("申论")
        assertTrue(host.waitUntil { server.last("/school/knowl/tagCourseList")!!.path!!.contains("id=202") })
        host.tap("面试")
        server.release("/school/knowl/tagCourseList"); host.waitFor(1500)
        assertTrue(host.shows("结构化面试全真模拟"))
        assertFalse(host.shows("申论真题精讲"))
        host.tap("申论"); host.waitFor(1500)
        assertTrue(host.screen(), host.shows("申论大作文高分写作"))
        assertTrue(host.shows("教师招聘教育综合知识"))
        assertTrue(host.shows("申论真题精讲"))

        // a floor item opens its course
        host.tap("行测数量关系速算技巧")
        assertTrue(host.waitUntil(3000) { host.current is CourseDetailActivity })
        host.waitFor(1500)
        assertEquals("行测数量关系速算技巧", (host.find("tvCourseTitle") as TextView).text.toString())
        host.back(); host.waitFor(300)
        assertTrue(host.current is MainActivity)

        // the banner's picture opens its link; a link to course 0 says so and the home shows again
        val banner = host.find("banner") as Banner<*, *>
        // the picture of this banner shows, not sliding
        fun showsBanner(id: Int) = banner.viewPager2.scrollState == ViewPager2.SCROLL_STATE_IDLE &&
            (banner.adapter.getRealData(banner.currentItem) as com.beltevan.phone.android.business.main.ui.home.data.Banner).id == id
        assertTrue(host.waitUntil(8000) { showsBanner(1401) })
        host.tap("banner")
        assertTrue(host.waitUntil(3000) { host.current is CourseDetailActivity })
        assertEquals(302, (host.current as CourseDetailActivity).courseId)
        host.back(); host.waitFor(300)
        assertTrue(host.waitUntil(8000) { showsBanner(1404) })
        host.tap("banner"); host.waitFor(300)
        val shown = host.screen()
        assertTrue(shown, host.current is MainActivity && shown.contains("toast: \"页面参数错误\""))

        host.tap("searchLayout"); host.waitFor(300)
        assertTrue(host.current is SearchActivity)
    }
}
