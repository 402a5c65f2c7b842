/*
 * Checks the system message list reached from the Mine tab's bell as a guest. It covers the first
 * page request, the seeded rows, and a row opening the message detail. Two back presses then
 * return through the list to the main screen. The seed's three messages fill less than one page of
 * 20.
 */
package com.beltevan.phone.android.business.message.system

import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import android.widget.TextView
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.message.detail.MessageDetailActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SystemMessageActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /**
     * Gives the text of the view with this id name on the current screen, failing if the view is
     * absent or not a TextView.
     */
    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    @Test
    fun theMineBellListsTheMessagesAndARowOpensItsTitleAndContent() {
        host.launch()
        host.tap("btnAgree"); host.waitFor(3000)
        host.tap("上海"); host.waitFor(1500)
        host.tap("事业单位"); host.waitFor(1500)
        host.tap("navigation_mine"); host.waitFor(1000)
        host.tap("ivNotice"); host.waitFor(1000)
        assertTrue(host.screen(), host.current is SystemMessageActivity)
        assertEquals("/school/core/sysMessageList?offset=0&limit=20", server.last("/school/core/sysMessageList").path)
        assertNotNull(host.screen(), host.find("系统维护通知"))
        assertNotNull(host.find("本周六凌晨2点至4点进行系统维护。"))
        val list = host.current!!.findViewById<RecyclerView>(R.id.rvList)
        // After the first page loads, the adapter holds exactly the three seeded messages.
        assertEquals(3, (list.adapter as SystemMessageAdapter).data.size)

        host.tap("国考报名提醒"); host.waitFor(300)
        assertTrue(host.screen(), host.current is MessageDetailActivity)
        assertEquals("国考报名提醒", text("tvTitle"))
        // tvCreateTime shows only the date, in year-month-day form.
        assertEquals("2023-10-10", text("tvCreateTime"))
        assertEquals("2024年国考报名即将开始，请提前准备材料。", text("tvContent"))
        // Each back press, made without a wait, closes one screen and makes the previous activity
        // current again.
        host.back()
        assertTrue(host.current is SystemMessageActivity)
        host.back()
        assertTrue(host.current is MainActivity)
    }
}
