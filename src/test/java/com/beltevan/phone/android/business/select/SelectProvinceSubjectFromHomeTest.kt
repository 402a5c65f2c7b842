/*
 * Picks a province and subject at first launch, then reopens the subject picker from the home
 * tab's tvTarget label and changes the subject. The picker opened this way starts on its subject
 * page with the province kept, and it hides its skip button. Picking a subject closes the picker
 * and updates UserManager and the label on the MainActivity that was kept.
 */
package com.beltevan.phone.android.business.select

import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.feature.user.UserManager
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
class SelectProvinceSubjectFromHomeTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun theHomeTabsSubjectLabelOpensTheSubjectPageAndFollowsTheNewChoice() {
        host.launch()
        host.tap("btnAgree")
        assertTrue(host.waitUntil(5000) { host.current is SelectProvinceSubjectActivity && host.find("上海") != null })
        host.tap("上海")
        host.tap("公务员")
        assertTrue(host.waitUntil(3000) { host.current is MainActivity })
        // main and tvTarget are held so that the last check reads the same view once the picker
        // has closed.
        val main = host.current!!
        val tvTarget = main.findViewById<TextView>(R.id.tvTarget)
        assertTrue(host.waitUntil(3000) { tvTarget.isShown && tvTarget.text.toString() == "公务员" })

        host.tap("tvTarget")
        assertTrue(host.waitUntil(3000) { host.current is SelectProvinceSubjectActivity && host.find("教师招聘") != null })
        val picker = host.current!!
        // The picker hosts a navigation graph, and its current destination shows which page it
        // opened on.
        val nav = Navigation.findNavController(picker, R.id.nav_host_fragment)
        assertEquals(R.id.selectTargetFragment, nav.currentDestination?.id)
        assertEquals("上海", (host.find("tvSelectArea") as TextView).text.toString())
        // The skip button must be INVISIBLE, not GONE, when the picker is reached from the home
        // tab.
        assertEquals(View.INVISIBLE, picker.findViewById<View>(R.id.tvSkip).visibility)

        host.tap("教师招聘")
        assertTrue(host.waitUntil(3000) { picker.isDestroyed })
        // Only the subject changes; the province chosen at first launch is kept.
        assertEquals(SubjectEntity(3, "教师招聘"), UserManager.getCurrentSubject())
        assertEquals(ProvinceEntity(31, "上海"), UserManager.getCurrentProvince())
        assertTrue(host.waitUntil(3000) { tvTarget.text.toString() == "教师招聘" })
    }
}
