/*
 * Checks the tabCourse app link in two cases. With the main screen open, the same instance comes
 * back on the course tab. With it finished, opening the link from the application context starts a
 * new MainActivity whose selectIndex is 1 and which shows CourseFragment.
 */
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
import org.robolectric.RuntimeEnvironment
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
        // Taps 忽略此版本 on the prompt shown over the main screen before any link is opened.
        host.tap("忽略此版本")
        // from a screen of the app: the main screen (singleTask) comes back on its course tab
        JumpManager.open(main, "ngk://app.example/course/tabCourse")
        host.waitFor(500)
        // assertSame shows that no second MainActivity was created.
        assertSame(main, host.current)
        assertTrue(main.shownTab() is CourseFragment)
        assertEquals(R.id.navigation_course, main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId)

        // with no main screen open: a new one opens, its selectIndex filled by the injector
        main.finish()
        host.pump()
        // Opened from the application, not from an activity.
        JumpManager.open(RuntimeEnvironment.getApplication(), "ngk://app.example/course/tabCourse")
        host.waitFor(1500)
        val opened = host.current as MainActivity
        // selectIndex 1 goes with the course tab, as the shown fragment confirms.
        assertEquals(1, opened.selectIndex)
        assertTrue(opened.shownTab() is CourseFragment)
    }
}
