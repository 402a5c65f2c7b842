/*
 * Walks the BBS information tab against the stub server's seeded articles. It checks the tab
 * titles, the paging requests of the article list and a pull-to-refresh, then opens one article to
 * check its comments, a like and unlike, and a sent comment. The offsets and row counts asserted
 * rest on the seed holding 24 articles and a page size of 20. The adapter found through listOf is
 * kept so its data can be checked after each load.
 */
package com.beltevan.phone.android.business.main.ui.bbs.information

import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity
import com.beltevan.phone.android.host.AppHost
import com.google.android.material.tabs.TabLayout
import stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InformationFragmentTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)
    private val phone = "13800000002"

    @After
    fun stop() = server.shutdown()

    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    /**
     * Climbs parents from a row's view until a RecyclerView is reached; a view outside any
     * RecyclerView hits a null parent and fails. The call with tab title strings still goes to the
     * standard listOf, since it takes no View.
     */
    private fun listOf(v: View): RecyclerView {
        var p = v.parent
        while (p !is RecyclerView) p = p.parent
        return p
    }

    /** First start, then the login screen from the Mine tab's avatar. */
    private fun startLoggedIn() {
        host.openMainScreen("上海", "事业单位")
        host.logIn(phone)
    }

    @Test
    fun theArticleListPagesAndARowOpensTheArticleWhichIsLikedUnlikedAndCommented() {
        startLoggedIn()
        host.tap("navigation_bbs"); host.waitFor(1500)
        val tabs = host.find("tabLayout") as TabLayout
        assertEquals(listOf("资讯", "讨论", "精选"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val firstRow = host.find("2024年国考报名时间及流程一览")
        assertNotNull(host.screen(), firstRow)
        val list = listOf(firstRow!!)
        assertEquals("/school/knowl/articleList?offset=0&limit=20", server.last("/school/knowl/articleList").path)
        // a finger swipes on to the end of the first page, and the next one loads
        for (i in 1..15) if (list.canScrollVertically(1)) { host.swipe("rvList", true); host.waitFor(300) }
        assertEquals("/school/knowl/articleList?offset=20&limit=20", server.last("/school/knowl/articleList").path)
        val adapter = list.adapter as InformationAdapter
        assertEquals(24, adapter.data.size)  // the seed's articles: a full page of 20, then 4 more
        // back at the top, a pull reloads the first page
        for (i in 1..15) if (list.canScrollVertically(-1)) host.swipe("rvList", false)
        host.swipe("rvList", false); host.waitFor(1500)
        // There are three requests in all: offset 0 at start, offset 20 from the scroll, and
        // offset 0 again from the pull. The reload replaces the 24 rows with the first 20.
        assertEquals(3, server.requests("/school/knowl/articleList").size)
        assertEquals("/school/knowl/articleList?offset=0&limit=20", server.last("/school/knowl/articleList").path)
        assertEquals(20, adapter.data.size)

        host.tap("2024年国考报名时间及流程一览"); host.waitFor(1500)
        assertTrue(host.screen(), host.current is ArticleDetailActivity)
        assertTrue(text("tvArticleContent").startsWith("国考报名一般在每年10月中下旬进行"))
        // the comments, newest first, a reply with the name it answers
        assertEquals("3", text("tvCommentCount"))
        assertNotNull(host.find("看岗位要求，有的不限专业。"))
        assertEquals("上岸的阿杰", text("tvReplyUserName"))
        val rv = host.current!!.findViewById<RecyclerView>(com.beltevan.phone.android.R.id.rvList)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1); host.waitFor(300)
        assertNotNull(host.find("整理得很清楚，收藏了！"))
        rv.scrollToPosition(0); host.waitFor(300)

        // The count is read from the screen before the tap, so the check holds for any seeded like
        // count: the like adds one, the unlike takes it back.
        val likes = text("tvLikeCount").toInt()
        host.tap("llLike"); host.waitFor(800)
        assertEquals("{\"product_id\":801,\"product_type\":\"article\"}", StubServer.bodyOf(server.last("/school/core/giveLike")))
        assertEquals((likes + 1).toString(), text("tvLikeCount"))
        assertTrue(host.find("tvLikeCount")!!.isSelected)
        host.tap("llLike"); host.waitFor(800)
        assertEquals("{\"product_id\":801,\"product_type\":\"article\"}", StubServer.bodyOf(server.last("/school/core/cancelLike")))
        assertEquals(likes.toString(), text("tvLikeCount"))

        val input = host.find("etInput") as EditText
        host.type("etInput", "讲得很清楚，谢谢")
        // The comment is sent through the editor's send action, as the keyboard's send key would
        // do, not by tapping a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND); host.waitFor(1000)
        val sent = StubServer.bodyOf(server.last("/school/core/commitComment"))
        assertTrue(sent, sent.contains("\"product_id\":801") && sent.contains("\"content\":\"讲得很清楚，谢谢\""))
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())
        // The new comment is looked for only after the scroll to the last position has bound that
        // row.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1); host.waitFor(300)
        assertNotNull(host.screen(), host.find("讲得很清楚，谢谢"))
    }
}
