/*
 * Takes a member with an empty profile from first launch to the profile form and checks its
 * validation order, the date picker and the saved result. The complete helper clears the toast
 * log, taps save and returns the latest toast, so each call reports only that attempt. Fields are
 * filled one at a time, so each save is refused by the next empty field in turn: nick, name,
 * gender, birthday. After the final save, the request body, the server's member record and
 * UserManager.currentUser must all agree.
 */
package com.beltevan.phone.android.business.mine.info

import android.widget.TextView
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
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UserInfoActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    /**
     * Returns null if no toast was shown after the reset.
     */
    private fun complete(): String? {
        host.waitFor(600) // taps closer than half a second apart count as one
        // Resetting before the tap keeps a toast from an earlier attempt from being read as this
        // one's.
        ShadowToast.reset()
        host.tap("btnComplete"); host.waitFor(1000)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun theFormAsksForEachFieldThenSavesTheMemberAndTheMineTabShowsTheNewNick() {
        // Logs in by hand from the Mine tab's avatar. Province and subject are then asked for a
        // second time, because this member has none stored.
        host.launch()
        host.tap("btnAgree"); host.waitFor(3000)
        host.tap("上海"); host.waitFor(1500)
        host.tap("事业单位"); host.waitFor(1500)
        host.tap("navigation_mine"); host.waitFor(1000)
        // member 1003 has no name, gender, birthday, province or subject yet
        host.tap("ivHeadIcon"); host.waitFor(500)
        host.type("etPhoneNum", "13800000003")
        host.tap("tvGetSmsCode"); host.waitFor(1000)
        // The SMS code is read from the stub server's store for that phone; !! fails the test if
        // no code was issued.
        host.type("etSmsOrPassword", server.store().smsCode("13800000003")!!)
        host.tap("tvLogin"); host.waitFor(2000)
        host.tap("上海"); host.waitFor(1500)
        host.tap("事业单位"); host.waitFor(1500)
        assertTrue(host.screen(), host.current is MainActivity)
        host.tap("navigation_mine"); host.waitFor(1500)

        host.tap("tvUserName"); host.waitFor(500)
        assertTrue(host.current is UserInfoActivity)
        assertEquals("上岸的阿杰", text("etNick"))

        // A nick of only spaces counts as empty; the padded nick on the next try is saved trimmed,
        // as the body check below shows.
        host.type("etNick", "  ")
        assertEquals("昵称不能为空", complete())
        host.type("etNick", " 阿杰 ")
        assertEquals("姓名不能为空", complete())
        host.type("etName", "张杰")
        assertEquals("未选择性别", complete())
        // rbMale is saved as gender 1, as both the request body and currentUser confirm below.
        host.tap("rbMale")
        assertEquals("生日为空", complete())

        host.tap("etBirthdayName"); host.waitFor(300)
        assertEquals("修改个人出生日期", text("tvTitle"))
        // the wheels open at today's date; a number typed into each is taken with the keyboard's done key
        val today = java.util.Calendar.getInstance()
        // Calendar months start at 0, hence the +1. Each wheel must hold exactly one TextView
        // child showing its value; single() fails on none or several.
        assertEquals(listOf(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH)).map { "$it" },
            listOf("year", "month", "day").map { (host.find(it) as android.view.ViewGroup).let { wheel -> (0 until wheel.childCount).map(wheel::getChildAt) }.filterIsInstance<TextView>().single().text.toString() })
        host.type("year", "1999"); host.type("month", "3"); host.type("day", "5"); host.send("day")
        host.tap("btnSubmit"); host.waitFor(300)
        // The picker writes month and day without zero padding, unlike the form shown after
        // reloading.
        assertEquals("1999-3-5", text("etBirthdayName"))

        assertEquals("更新成功", complete())
        val body = JsonParser.parseString(StubServer.bodyOf(server.last("/member/client/updateMemberInfo"))).asJsonObject
        // All four fields are read with asString, so gender matches whether the body sends it as a
        // number or a string.
        assertEquals(listOf("阿杰", "张杰", "1999-3-5", "1"), listOf("nick", "name", "birthday", "gender").map { body.get(it).asString })
        assertEquals("阿杰", server.store().member(1003).get("nick").asString)
        assertEquals(listOf<Any?>("阿杰", "张杰", 1), UserManager.currentUser!!.let { listOf(it.nick, it.name, it.gender) })

        // Saving closes the form, leaving MainActivity with its Mine tab in front.
        assertTrue(host.current is MainActivity)
        host.waitFor(1000)
        assertEquals("阿杰", text("tvUserName"))
        // the saved birthday comes back in the server's date-time form and shows as a date
        host.tap("tvUserName"); host.waitFor(500)
        assertEquals("1999-03-05", text("etBirthdayName"))
    }
}
