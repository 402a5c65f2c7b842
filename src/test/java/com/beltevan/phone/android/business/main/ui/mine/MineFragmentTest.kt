/*
 * Follows the Mine tab from a guest, through login by SMS code, to the member's counts and unread
 * badge, the clear-cache dialog and logout back to a guest. The SMS code is read from the stub
 * store for the typed number, so the login needs no real message. The view helper looks ids up in
 * the current activity, which must not be null when it runs.
 */
package com.beltevan.phone.android.business.main.ui.mine

import android.view.View
import android.widget.TextView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MineFragmentTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    private fun text(id: String) = (host.find(id) as TextView).text.toString()
    private fun view(id: Int) = host.current!!.findViewById<View>(id)

    @Test
    fun guestThenLoggedInMemberWithCountsBadgeClearCacheAndLogout() {
        host.launch()
        host.tap("btnAgree"); host.waitFor(3000)
        host.tap("上海"); host.waitFor(1500)
        host.tap("事业单位"); host.waitFor(1500)
        host.tap("navigation_mine"); host.waitFor(1500)
        // a guest
        assertEquals("未登录", text("tvUserName"))
        assertEquals("我的点赞 (0)", text("tvMyLike"))
        assertEquals(View.GONE, view(R.id.badge).visibility)
        assertEquals(View.GONE, view(R.id.tvLogout).visibility)
        // 版本更新 opens the app's page in a market, and this phone has none
        host.tap("版本更新")
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast())

        // the name of a guest opens nothing; the avatar opens the login screen
        host.tap("tvUserName")
        assertTrue(host.current is MainActivity)
        host.tap("ivHeadIcon"); host.waitFor(500)
        host.type("etPhoneNum", "13800000001")
        host.tap("tvGetSmsCode"); host.waitFor(1000)
        // The code is read only after tvGetSmsCode was tapped, and a null from the store fails at
        // the !!, so these taps must stay in this order.
        host.type("etSmsOrPassword", server.store().smsCode("13800000001")!!)
        host.tap("tvLogin"); host.waitFor(2000)
        assertTrue(host.screen(), host.current is MainActivity)
        host.tap("navigation_mine"); host.waitFor(1500)

        // member 1001: one liked article, one liked course, three unread messages
        assertEquals("小林同学", text("tvUserName"))
        assertEquals("我的点赞 (1)", text("tvMyLike"))
        assertEquals("我的课程 (1)", text("tvMyCollection"))
        assertEquals(View.VISIBLE, view(R.id.badge).visibility)
        // Once logged in, the Mine page request must carry a non-empty token header; a missing
        // header fails at the !!.
        assertTrue(server.last("/school/pages/my").getHeader("token")!!.isNotEmpty())

        // clear cache: asks first; "取消" keeps the cache, "确认" clears it
        val cached = File(host.current!!.cacheDir, "img/cached.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        // pump is called instead of a timed wait before the dialog's title is looked up.
        host.tap("viewClearCache"); host.pump()
        assertNotNull(host.find("确认清除缓存"))
        host.tap("取消"); host.waitFor(300)
        assertTrue(cached.exists())
        host.tap("viewClearCache"); host.pump()
        host.tap("确认"); host.waitFor(500)
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(cached.exists())

        // logout: back to a guest
        host.tap("tvLogout"); host.waitFor(1500)
        // After logout, UserManager reports no login, and the tab is back to the guest values
        // checked at the start.
        assertFalse(UserManager.isLoggedIn())
        assertEquals("未登录", text("tvUserName"))
        assertEquals("我的点赞 (0)", text("tvMyLike"))
        assertEquals(View.GONE, view(R.id.tvLogout).visibility)
    }
}
