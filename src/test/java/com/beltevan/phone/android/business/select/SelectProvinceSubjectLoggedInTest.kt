/*
 * Drives a member through login and then the picker, checking that the chosen province and subject
 * go to updateMemberInfo and come back as the stored current user. A guest first skips the picker
 * to reach the main screen, then logs in with the SMS code read from the stub server's store.
 * Member 1003 has neither value, so login routes back to the picker, this time with tvSkip hidden.
 * One province tap and one subject tap finish the choice.
 */
package com.beltevan.phone.android.business.select

import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.login.LoginActivity
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.host.AppHost
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SelectProvinceSubjectLoggedInTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun aLoggedInUsersChoiceIsSentToTheServerAndTheReturnedUserStored() {
        host.launch()
        host.tap("btnAgree")
        assertTrue(host.waitUntil(5000) { host.current is SelectProvinceSubjectActivity && host.find("上海") != null })
        // Skipping as a guest is what lets the test reach MainActivity before logging in.
        host.tap("tvSkip")
        assertTrue(host.waitUntil(3000) { host.current is MainActivity })

        // member 1003 has no province or subject yet
        val phone = "13800000003"
        // The login screen is opened through its ARouter path, with the main screen as the
        // navigation context, not by a tap.
        ARouter.getInstance().build("/main/login").navigation(host.current)
        assertTrue(host.waitUntil(2000) { host.current is LoginActivity })
        host.type("etPhoneNum", phone)
        host.tap("tvGetSmsCode")
        host.waitFor(500)
        // The code is read from the stub server's store after tvGetSmsCode has asked for one.
        host.type("etSmsOrPassword", server.store().smsCode(phone))
        host.tap("tvLogin")
        assertTrue(host.waitUntil(5000) { host.current is SelectProvinceSubjectActivity && host.find("上海") != null })
        // INVISIBLE hides tvSkip from a logged-in user but keeps its space in the layout.
        assertEquals(View.INVISIBLE, host.current!!.findViewById<View>(com.beltevan.phone.android.R.id.tvSkip).visibility)

        // No confirm button is tapped: the subject tap alone must send the choice and move on to
        // MainActivity.
        host.tap("四川")
        host.tap("事业单位")
        assertTrue(host.waitUntil(5000) { host.current is MainActivity })
        val request = server.last("/member/client/updateMemberInfo")
        // The update must carry the token the user holds after login.
        assertEquals(UserManager.token, request.getHeader("token"))
        val body = JsonParser.parseString(StubServer.bodyOf(request)).asJsonObject
        // Both ids are compared in one pair: 四川 is sent as 51 and 事业单位 as 2.
        assertEquals(51 to 2, body.get("province_id").asInt to body.get("subject_id").asInt)
        assertEquals("四川", server.store().member(1003).get("province").asString)
        // The local user must carry the ids and the names from the server's reply, not only the
        // ids that were sent.
        assertEquals(listOf<Any?>(1003, 51, "四川", 2, "事业单位"), UserManager.currentUser!!.let { listOf(it.id, it.province_id, it.province, it.subject_id, it.subject) })
        // The home tab's tvTarget shows the chosen subject's title.
        assertTrue(host.waitUntil(3000) { (host.find("tvTarget") as? TextView)?.text?.toString() == "事业单位" })
    }
}
