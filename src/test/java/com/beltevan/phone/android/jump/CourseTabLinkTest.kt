package com.beltevan.phone.android.jump

import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.business.main.shownTab
import com.beltevan.phone.android.business.main.ui.course.CourseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CourseTabLinkTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun courseTabLinkOpensTheMainScreenOnItsCourseTab() {
        val main = host.openMainScreen()
        host.tap("忽略此版本")
        JumpManager.open(main, "ngk://app.example/course/tabCourse")
        host.waitFor(500)
        val opened = host.current as MainActivity
        assertEquals(1, opened.selectIndex)
        assertTrue(opened.shownTab() is CourseFragment)
        assertEquals(R.id.navigation_course, opened.findViewById<BottomNavigationView>(R.id.navView).selectedItemId)
    }
}
