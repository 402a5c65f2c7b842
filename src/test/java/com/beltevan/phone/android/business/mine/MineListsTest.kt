/*
 * Drives the app under Robolectric against a stub server and checks the lists reached from the
 * Mine tab. The server and the AppHost bound to it are per-test fields, and the server is shut
 * down after each test, so every run starts from the server's seeded data. The test logs in and
 * then visits each list in turn, going back after each one so that every tap starts from the Mine
 * tab. Before the order screen opens, the test adds one row to the server's store, so the order
 * list requests made when that screen loads can return it.
 */
package com.beltevan.phone.android.business.mine

import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.mine.collection.MyCollectionActivity
import com.beltevan.phone.android.business.mine.like.MyLikeActivity
import com.beltevan.phone.android.business.mine.order.MyOrderActivity
import com.beltevan.phone.android.business.mine.order.MyOrderAdapter
import com.beltevan.phone.android.business.mine.order.MyOrderFragment
import com.beltevan.phone.android.host.AppHost
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** The lists the Mine tab opens: my courses, my likes, my orders. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MineListsTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own server; host
     * is built after server because it takes it.
     */
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun likedCoursesLikedArticlesAndEachOrderTab() {
        host.openMainScreen("上海", "事业单位")
        host.logIn("13800000001")
        host.tap("navigation_mine"); host.waitFor(1500)

        // my courses: member 1001 liked course 302; a row opens its detail
        host.tap("tvMyCollection"); host.waitFor(1500)
        assertTrue(host.current is MyCollectionActivity)
        // The list must have asked for its first page; path!! fails the test if the recorded
        // request carries no path.
        assertTrue(server.last("/school/knowl/myLikedCourse").path!!.contains("offset=0"))
        host.tap("申论大作文高分写作"); host.waitFor(1500)
        assertTrue(host.current is CourseDetailActivity)
        // The detail screen receives the course id as the int extra "id"; the default 0 would only
        // appear if the extra were missing.
        assertEquals(302, host.current!!.intent.getIntExtra("id", 0))
        // The first back goes from the detail to the list, the second from the list to the Mine
        // tab.
        host.back(); host.back()

        // my likes: article 803
        host.tap("tvMyLike"); host.waitFor(1500)
        assertTrue(host.current is MyLikeActivity)
        // host.screen() is only the assertion message, shown if the article title cannot be found.
        assertNotNull(host.screen(), host.find("申论备考的五个常见误区"))
        host.back()

        // my orders: an unpaid order besides the seeded bought and refunded ones
        server.store().insert("orders", JsonObject().apply {
            // mem_id 1001 is the member logged in above, and status "paying" is the value the
            // unpaid tab's list is expected to hold.
            addProperty("tid", "NB20240101100000001990"); addProperty("mem_id", 1001)
            addProperty("product_id", 1501); addProperty("product_type", "goods")
            addProperty("product_title", "行测题库精编（纸质版）"); addProperty("total_fee", 68.0)
            addProperty("status", "paying"); addProperty("created_at", "2024-01-01 10:00:00")
        })
        host.tap("viewMyOrder"); host.waitFor(2000)
        val activity = host.current as MyOrderActivity
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Tab order is fixed; the screen must open on the middle tab, the one for unpaid orders.
        assertEquals(listOf("已购买", "待支付", "已退款"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(1, tabs.selectedTabPosition)
        // Maps each order fragment's pageType argument to a pair of whether its pay tip is visible
        // and the titles in its adapter. requireView throws if a fragment has no view yet, so
        // every tab's page must exist by now.
        val pages = activity.supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().associate { f ->
            val adapter = f.requireView().findViewById<RecyclerView>(R.id.rvList).adapter as MyOrderAdapter
            val tip = f.requireView().findViewById<View>(R.id.tvPayTip).visibility == View.VISIBLE
            f.requireArguments().getString("pageType")!! to (tip to adapter.data.map { it.product_title })
        }
        assertEquals(false to listOf("年度会员"), pages["bought"])
        assertEquals(true to listOf("行测题库精编（纸质版）"), pages["paying"])
        // The refunded tab's key is spelled "refound", the same value the pageType argument and
        // the server query use.
        assertEquals(false to listOf("申论范文100篇"), pages["refound"])
        // Each tab sent its own list request: toSet collapses repeated requests, so only the three
        // distinct type values must appear.
        assertEquals(setOf("bought", "paying", "refound"), server.requests("/goods/order/list").map { it.requestUrl!!.queryParameter("type") }.toSet())
    }
}
