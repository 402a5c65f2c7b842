/*
 * Checks the guest path through the picker. tvSkip is visible, and tapping it destroys the picker
 * and opens MainActivity. The server's default province and subject stay current, and nothing is
 * sent to updateMemberInfo.
 */
package com.beltevan.phone.android.business.select

import android.view.View
import android.widget.TextView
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
class SelectProvinceSubjectSkipTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun aGuestSkipsThePickerAndGoesOnToTheHomeTabWithTheDefaults() {
        host.launch()
        host.tap("btnAgree")
        assertTrue(host.waitUntil(5000) { host.current is SelectProvinceSubjectActivity && host.find("上海") != null })
        // Kept so its destroyed state can be checked after the main screen takes over.
        val picker = host.current!!
        assertEquals(View.VISIBLE, host.find("tvSkip")!!.visibility)

        host.tap("tvSkip")
        assertTrue(host.waitUntil(3000) { host.current is MainActivity })
        assertTrue(picker.isDestroyed)
        // finish() of a guest's picker keeps the server's defaults
        assertEquals(ProvinceEntity(11, "北京"), UserManager.getCurrentProvince())
        assertEquals(SubjectEntity(1, "公务员"), UserManager.getCurrentSubject())
        // The home tab then shows the default subject's title.
        assertTrue(host.waitUntil(3000) { (host.find("tvTarget") as? TextView)?.text?.toString() == "公务员" })
        // An empty request list shows that the guest's skip made no server update.
        assertTrue(server.requests("/member/client/updateMemberInfo").isEmpty())
    }
}
