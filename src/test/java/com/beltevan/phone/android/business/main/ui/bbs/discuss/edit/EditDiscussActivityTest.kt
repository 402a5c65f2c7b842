/*
 * Runs the discussion flow end to end against the stub server: log in, open the BBS discussion
 * tab, write a post with a picked picture, then check what the server received, the list after a
 * pull and the detail page of a seeded post with its comments. The first start and login in
 * startLoggedIn must run before any tab is tapped. Views are found by id name or shown text
 * through AppHost, and fixed waits after taps let the app's requests and UI settle.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.edit

import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.ui.bbs.discuss.detial.DiscussDetailActivity
import com.beltevan.phone.android.host.AppHost
import stubs.server.StubServer
import com.beltevan.phone.android.business.main.pictureFile
import com.google.gson.Gson
import com.google.gson.JsonObject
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

    /**
     * Reads the shown text of the view with this id name; a missing view or one that is not a
     * TextView fails with a cast error.
     */
    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    /** First start, then the login screen from the Mine tab's avatar. */
    private fun startLoggedIn() {
        host.openMainScreen("上海", "事业单位")
        host.logIn(phone)
    }

    @Test
    fun aPostIsSentAndShowsInTheDiscussionListAndAPostOpensWithItsComments() {
        startLoggedIn()
        host.tap("navigation_bbs"); host.waitFor(1000)
        host.tap("讨论"); host.waitFor(1000)
        assertNotNull(host.screen(), host.find("第三次备考，这次一定要上岸！"))

        host.tap("tvPost"); host.waitFor(300)
        assertTrue(host.screen(), host.current is EditDiscussActivity)
        // The send button starts disabled and turns on once the input holds text, as the next two
        // assertions check.
        assertFalse(host.find("tvSend")!!.isEnabled)
        host.type("etInputComment", "资料分析终于全对了")
        assertTrue(host.find("tvSend")!!.isEnabled)
        host.tap("ivSelectImage"); host.waitFor(300)
        assertTrue(host.pick(pictureFile("notes.png", 120, 90).path)); host.waitFor(500)
        host.tap("tvSend"); host.waitFor(1000)
        // The last post request body is parsed as JSON; it must carry the typed content and a
        // pic_url the stub store holds as a file, so the picture was uploaded before the post was
        // sent.
        val picture = server.last("/school/bbs/post").let { Gson().fromJson(StubServer.bodyOf(it), JsonObject::class.java) }
        assertEquals("资料分析终于全对了", picture.get("content").asString)
        assertTrue(picture.get("pic_url").asString, server.store().file(picture.get("pic_url").asString) != null)
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast())
        assertTrue(host.screen(), host.current is MainActivity)

        // a pull at the top of the list reloads it: the post shows with its picture, and so does its page
        host.swipe("rvList", false); host.waitFor(1500)
        val post = host.find("资料分析终于全对了")
        assertNotNull(host.screen(), post)
        var row: View = post!!
        // Climbs from the matched text view to the list's direct child, the whole row, so the
        // picture view is looked up in that row only.
        while (row.parent !is RecyclerView) row = row.parent as View
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivPicture).visibility)
        host.tap("资料分析终于全对了"); host.waitFor(1000)
        assertTrue(host.screen(), host.current is DiscussDetailActivity)
        assertEquals(View.VISIBLE, host.current!!.findViewById<View>(R.id.ivPicture).visibility)
        host.back(); host.waitFor(600)
        host.swipe("rvList", true)

        host.tap("第三次备考，这次一定要上岸！"); host.waitFor(1000)
        assertTrue(host.screen(), host.current is DiscussDetailActivity)
        assertEquals("第三次备考，这次一定要上岸！", text("tvContent"))
        assertEquals("上岸的阿杰", text("tvUserName"))
        val rv = host.current!!.findViewById<RecyclerView>(R.id.rvList)
        // Scrolling to the last position binds the rows at the end of the detail list before their
        // texts are looked for.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1); host.waitFor(300)
        assertNotNull(host.screen(), host.find("一起加油！"))
        assertNotNull(host.find("小林同学"))
    }
}
