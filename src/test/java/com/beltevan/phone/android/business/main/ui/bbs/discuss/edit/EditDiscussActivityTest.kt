package com.beltevan.phone.android.business.main.ui.bbs.discuss.edit

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.ui.bbs.discuss.detial.DiscussDetailActivity
import com.beltevan.phone.android.host.AppHost
import stubs.server.StubServer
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

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EditDiscussActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)
    private val phone = "13800000002"

    @After
    fun stop() = server.shutdown()

    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    /** First start, then the login screen from the Mine tab's avatar. */
    private fun startLoggedIn() {
        host.launch()
        host.tap("btnAgree"); host.waitFor(3000)
        host.tap("上海"); host.waitFor(1500)
        host.tap("事业单位"); host.waitFor(1500)
        host.tap("navigation_mine"); host.waitFor(1000)
        host.tap("ivHeadIcon"); host.waitFor(500)
        host.type("etPhoneNum", phone)
        host.tap("tvGetSmsCode"); host.waitFor(1000)
        host.type("etSmsOrPassword", server.store().smsCode(phone)!!)
        host.tap("tvLogin"); host.waitFor(2000)
        assertTrue(host.screen(), host.current is MainActivity)
    }

    /**
     * Pulls the list down to refresh it. Robolectric draws no frames, so the spinner's animation
     * that ends a pull never ends: the refresh it starts is called here.
     */
    private fun pullDown(view: View) {
        var v: View = view
        while (v !is SwipeRefreshLayout) v = v.parent as View
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").also { it.isAccessible = true }
        (listener.get(v) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.waitFor(1000)
    }

    @Test
    fun aPostIsSentAndShowsInTheDiscussionListAndAPostOpensWithItsComments() {
        startLoggedIn()
        host.tap("navigation_bbs"); host.waitFor(1000)
        host.tap("讨论"); host.waitFor(1000)
        assertNotNull(host.screen(), host.find("第三次备考，这次一定要上岸！"))

        host.tap("tvPost"); host.waitFor(300)
        assertTrue(host.screen(), host.current is EditDiscussActivity)
        assertFalse(host.find("tvSend")!!.isEnabled)
        host.type("etInputComment", "资料分析终于全对了")
        assertTrue(host.find("tvSend")!!.isEnabled)
        host.tap("tvSend"); host.waitFor(1000)
        assertEquals("{\"content\":\"资料分析终于全对了\",\"pic_url\":\"\"}", StubServer.bodyOf(server.last("/school/bbs/post")))
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast())
        assertTrue(host.screen(), host.current is MainActivity)

        pullDown(host.find("第三次备考，这次一定要上岸！")!!)
        assertNotNull(host.screen(), host.find("资料分析终于全对了"))

        host.tap("第三次备考，这次一定要上岸！"); host.waitFor(1000)
        assertTrue(host.screen(), host.current is DiscussDetailActivity)
        assertEquals("第三次备考，这次一定要上岸！", text("tvContent"))
        assertEquals("上岸的阿杰", text("tvUserName"))
        val rv = host.current!!.findViewById<RecyclerView>(R.id.rvList)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1); host.waitFor(300)
        assertNotNull(host.screen(), host.find("一起加油！"))
        assertNotNull(host.find("小林同学"))
    }
}
