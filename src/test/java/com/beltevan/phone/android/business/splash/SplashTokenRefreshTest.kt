/*
 * Follows a member's token across launches. A first login through the login screen stores a token.
 * The next launch sends it to loginByToken with version, device_id and channel headers, and the
 * new token and refreshed profile are saved in MMKV. A revoked token then makes the following
 * launch open LoginActivity. The member first gets a province but no subject, so login also routes
 * to the subject picker, which must be finished before the main screen.
 */
package com.beltevan.phone.android.business.splash

import com.beltevan.phone.android.business.login.LoginActivity
import com.beltevan.phone.android.business.login.LoginHelper
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity
import com.beltevan.phone.android.host.AppHost
import com.beltevan.phone.android.utils.AppUtils
import com.beltevan.phone.android.utils.StorageManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SplashTokenRefreshTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)
    private val phone = "13800000007"

    @After
    fun stop() = server.shutdown()

    /**
     * Starts login through LoginHelper.ensureLoggedIn with an empty callback. For a guest this
     * opens LoginActivity, where the phone and the stub store's SMS code are filled in.
     */
    private fun logInThroughTheLoginScreen() {
        LoginHelper.ensureLoggedIn(host.current!!) {}
        // pump runs pending work so the login screen is current before the check.
        host.pump()
        assertTrue(host.current is LoginActivity)
        host.type("etPhoneNum", phone)
        host.tap("tvGetSmsCode")
        host.waitFor(300)
        host.type("etSmsOrPassword", server.store().smsCode(phone))
        host.tap("tvLogin")
        host.waitFor(300)
    }

    @Test
    fun aLoggedInLaunchRefreshesTheTokenAndSavesItAndAnExpiredTokenOpensLogin() {
        // The stub store's member is changed in place before launch, so the server's replies carry
        // the province.
        val member = server.store().memberForPhone(phone).apply {
            addProperty("province_id", 31); addProperty("province", "上海")
        }
        host.launch()
        host.tap("btnAgree")
        host.waitFor(2200)
        // The guest skips the province picker to reach a screen from which login can start.
        host.tap("tvSkip")
        host.waitFor(500)
        logInThroughTheLoginScreen()
        // Routed on the user's own values: a province but no subject, to be set on the server.
        val picker = host.current as SelectProvinceSubjectActivity
        assertEquals("subject", picker.intent.getStringExtra("selectType"))
        assertEquals(false, picker.intent.getBooleanExtra("canSkip", true))
        assertEquals(1, picker.intent.getIntExtra("from", 0))
        host.tap("教师招聘")
        host.waitFor(500)
        assertTrue(host.current is MainActivity)
        // The last key in the store's tokens is taken as the one this login issued.
        val loginToken = server.store().tokens().keys.last()

        // Changing nick after login shows that the stored me entry is refreshed from the next
        // launch's loginByToken reply.
        member.addProperty("nick", "新昵称")
        host.launch()
        host.waitFor(2200)
        assertTrue(host.current is MainActivity)
        // The relaunch goes straight to MainActivity; the token request is waited for on its own,
        // since it may be recorded after the screen shows.
        assertTrue(host.waitUntil { server.requests("/member/client/loginByToken").isNotEmpty() })
        host.waitFor(300)
        val request = server.last("/member/client/loginByToken")
        val app = RuntimeEnvironment.getApplication()
        assertEquals(loginToken, request.getHeader("token"))
        assertEquals(AppUtils.getVersionName(app), request.getHeader("version"))
        assertEquals("5f3c2a19d0e8b741", request.getHeader("device_id"))
        assertTrue(request.getHeader("channel") != null)
        val newToken = server.store().tokens().keys.last()
        // A refreshed token must differ from the one the login issued.
        assertNotEquals(loginToken, newToken)
        // user_prefs_me holds both the token and the me profile text; both must reflect the
        // refresh reply.
        val stored = StorageManager.getOrCreate(app).getMMKV("user_prefs_me")
        assertEquals(newToken, stored.getString("token", null))
        assertTrue(stored.getString("me", "")!!.contains("新昵称"))

        // The server no longer knows the token: its NeedLogin reply opens the login screen.
        server.store().revokeToken(newToken)
        host.launch()
        host.waitFor(2200)
        // LoginActivity is waited for rather than checked at once.
        assertTrue(host.waitUntil { host.current is LoginActivity })
    }
}
