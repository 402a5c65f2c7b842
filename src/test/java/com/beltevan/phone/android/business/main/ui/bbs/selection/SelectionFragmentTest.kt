/*
 * Checks the selection tab's goods list against the stub server. 19 goods are inserted so the list
 * spans two pages, then the test checks the offsets requested, the rows kept, a row opening its
 * detail and the goods list screen reached by ARouter route. The last step builds and recreates a
 * GoodsListActivity through Robolectric to count the SelectionFragment instances it holds.
 */
package com.beltevan.phone.android.business.main.ui.bbs.selection

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.business.pay.goods.GoodsDetailActivity
import com.beltevan.phone.android.business.pay.goods.list.GoodsListActivity
import com.beltevan.phone.android.host.AppHost
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SelectionFragmentTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun theSelectionPageListsTheGoodsPageByPageAndARowOpensItsDetail() {
        // 21 goods in all (the seed's VIP card is no goods of this list): a full page, then one more
        for (i in 1..19) {
            // Each inserted record has type goods and order_value -1. Together with the seed's
            // goods they make the 21 rows asserted below, so the second page carries one row.
            server.store().insert("goods", JsonObject().apply {
                addProperty("title", "往期资料$i"); addProperty("type", "goods"); addProperty("order_value", -1)
            })
        }
        host.openMainScreen()
        host.tap("navigation_bbs"); host.waitFor(1000)
        host.tap("精选"); host.waitFor(1500)
        val row = host.find("行测题库精编（纸质版）")
        assertNotNull(host.screen(), row)
        assertEquals("/goods/goodsList?offset=0&limit=20", server.last("/goods/goodsList").path)
        var p = row!!.parent
        while (p !is RecyclerView) p = p.parent
        val list: RecyclerView = p
        // Scrolling to the last of the first 20 rows makes the list ask for the next page at
        // offset 20.
        list.scrollToPosition(list.adapter!!.itemCount - 1); host.waitFor(1000)
        assertEquals("/goods/goodsList?offset=20&limit=20", server.last("/goods/goodsList").path)
        val goods = (list.adapter as GoodsAdapter).data
        assertEquals(21, goods.size)
        // The seeded 年度会员卡 must not be among the rows, though the store holds it.
        assertTrue(goods.none { it.title == "年度会员卡" })
        list.scrollToPosition(0); host.waitFor(300)

        host.tap("行测题库精编（纸质版）"); host.waitFor(1500)
        assertTrue(host.screen(), host.current is GoodsDetailActivity)
        assertEquals("/goods/goodsDetail?id=1501", server.last("/goods/goodsDetail").path)
        assertNotNull(host.find("¥ 68.0"))

        // the goods list page hosts the same page
        ARouter.getInstance().build("/goods/goodsList").navigation(host.current); host.waitFor(1500)
        assertTrue(host.current is GoodsListActivity)
        assertNotNull(host.screen(), host.find("申论范文100篇"))
        // made anew (as on a turn of the phone), it holds the one page it had
        val again = Robolectric.buildActivity(GoodsListActivity::class.java).setup().recreate()
        // After recreate, the fragment manager must hold exactly one SelectionFragment, so a
        // restored fragment and a newly added one are not both kept.
        assertEquals(1, again.get().supportFragmentManager.fragments.count { it is SelectionFragment })
    }
}
