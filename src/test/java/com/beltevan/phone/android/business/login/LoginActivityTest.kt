/*
 * Reaches login as a new guest from the Mine tab's avatar and checks that the send-code button is
 * off before a phone number and login is off before a code. It sends the code request, tries a
 * wrong code and then the right one. Last it checks the logged-in user, the token and profile
 * stored in MMKV, the Mine tab's name, and that later requests carry the token.
 */
package com.beltevan.phone.android.business.login

import android.widget.TextView
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.host.AppHost
import com.beltevan.phone.android.utils.StorageManager
import stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LoginActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)
    private val phone = "13800000002"

    @After
    fun stop() = server.shutdown()

    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    @Test
    fun theSmsCodeLogsInAndStoresTheUserWhileAWrongCodeKeepsTheUserOut() {
        host.launch()
        host.tap("btnAgree"); host.waitFor(3000)
        host.tap("上海"); host.waitFor(1500)
        host.tap("事业单位"); host.waitFor(1500)
        host.tap("navigation_mine"); host.waitFor(1000)
        assertEquals("未登录", text("tvUserName"))
        host.tap("ivHeadIcon"); host.waitFor(300)
        assertTrue(host.screen(), host.current is LoginActivity)

        assertFalse(host.find("tvGetSmsCode")!!.isEnabled)
        host.type("etPhoneNum", phone)
        assertFalse(host.find("tvLogin")!!.isEnabled)
        host.tap("tvGetSmsCode"); host.waitFor(1200)
        // bodyOf gives the JSON body the app posted. Type AppLogin marks the request as a login
        // code.
        val sms = StubServer.bodyOf(server.last("/member/sms/sendSms"))
        assertTrue(sms, sms.contains("\"phone\":\"$phone\"") && sms.contains("\"type\":\"AppLogin\""))
        // After sending, the button shows a countdown and stays disabled.
        assertTrue(text("tvGetSmsCode").startsWith("重新获取("))
        assertFalse(host.find("tvGetSmsCode")!!.isEnabled)

        // a wrong code: the server's message, still on the login screen and logged out
        val code = server.store().smsCode(phone)!!
        // Picks a code that surely differs from the stored one: 111111 if the real code is 000000,
        // and 000000 otherwise.
        host.type("etSmsOrPassword", if (code == "000000") "111111" else "000000")
        host.tap("tvLogin"); host.waitFor(1000) // taps closer than half a second apart count as one
        // The server's wrong-code message arrives as a toast.
        assertTrue(host.waitUntil(3000) { ShadowToast.showedToast("验证码错误") })
        assertTrue(host.current is LoginActivity)
        // A failed login must leave no user logged in.
        assertFalse(UserManager.isLoggedIn())

        host.type("etSmsOrPassword", code)
        host.tap("tvLogin"); host.waitFor(2000)
        assertTrue(host.screen(), host.current is MainActivity)
        assertTrue(UserManager.isLoggedIn())
        // The logged-in user must be the stub's user for this phone, with id 1002.
        assertEquals(1002, UserManager.currentUser!!.id)
        // The token issued last by the stub must be the one saved under token in user_prefs_me,
        // with the profile JSON saved under me.
        val token = server.store().tokens().keys.last()
        val stored = StorageManager.getOrCreate(RuntimeEnvironment.getApplication()).getMMKV("user_prefs_me")
        assertEquals(token, stored.getString("token", null))
        assertTrue(stored.getString("me", "")!!.contains("备考老王"))
        host.tap("navigation_mine"); host.waitFor(1500)
        // Coming back to the Mine tab, it shows the stored nickname instead of 未登录.
        assertEquals("备考老王", text("tvUserName"))
        // later requests carry the token
        assertEquals(token, server.last("/school/pages/my").getHeader("token"))
    }
}
