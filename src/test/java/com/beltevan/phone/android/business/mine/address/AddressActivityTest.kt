/*
 * Checks the address screen end to end against the stub server. It lists the seeded default
 * address, rejects an incomplete form, saves a full one and deletes the seeded row after a confirm
 * dialog. It then acts as the picker for a goods order. All steps share one server store, so the
 * address added in the middle is the one left after the delete and the one the order later picks.
 * Reordering the steps would change which row comes first and which name remains.
 */
package com.beltevan.phone.android.business.mine.address

import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.pay.OrderDetailActivity
import com.beltevan.phone.android.host.AppHost
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AddressActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /**
     * A view that is missing or is not a TextView fails the cast with an exception rather than an
     * assertion.
     */
    private fun text(id: String) = (host.find(id) as TextView).text.toString()
    /**
     * The same activity shows different bar titles for the list and the editor, so the title tells
     * which mode is open.
     */
    private fun barTitle() = (host.current as AppCompatActivity).supportActionBar!!.title.toString()

    @Test
    fun addressesAreListedAddedDeletedAndPickedForAGoodsOrder() {
        host.openMainScreen("上海", "事业单位")
        host.logIn("13800000001")
        host.tap("navigation_mine"); host.waitFor(1500)

        // manage: member 1001's one default address
        host.tap("viewManageAddress"); host.waitFor(1000)
        assertTrue(host.current is AddressActivity)
        assertEquals("我的地址", barTitle())
        assertEquals("林晓", text("tvName"))
        // The shown address is province, city, county and street joined with no separator, as the
        // added address checked below confirms.
        assertEquals("北京市北京市海淀区中关村大街1号", text("tvAddress"))
        assertNotNull(host.find("tvDefIcon"))

        // add through the editor: incomplete, then complete
        host.tap("+ 新增收货地址"); host.waitFor(300)
        assertEquals("新增地址", barTitle())
        host.type("etName", "周敏")
        // Only the name is filled at this point, so the save must be refused with the
        // incomplete-form toast.
        host.tap("btnSave"); host.waitFor(300)
        assertEquals("请填写完整的地址信息", ShadowToast.getTextOfLatestToast())
        host.type("etPhone", "13900000009")
        host.type("etProvince", "上海市"); host.type("etCity", "上海市"); host.type("etCounty", "徐汇区")
        host.type("etAddress", "漕溪北路88号")
        host.tap("btnSave"); host.waitFor(1500)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Reads the JSON body of the last request to the address path; name and county are joined
        // into one string so that a single assertion covers both.
        val body = JsonParser.parseString(StubServer.bodyOf(server.last("/goods/other/addr"))).asJsonObject
        assertEquals("周敏 徐汇区", body.get("name").asString + " " + body.get("county").asString)
        // After a successful save the editor gives way to the list again, and the list title
        // returns.
        assertEquals("我的地址", barTitle())
        assertNotNull(host.screen(), host.find("上海市上海市徐汇区漕溪北路88号"))

        // delete the first (default) row after the confirm dialog
        host.tap("tvDelete"); host.pump()
        assertNotNull(host.find("确认删除"))
        host.tap("确认"); host.waitFor(1500)
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // The delete uses the same path with DELETE and the id as a query parameter; 1701 is the
        // id of the seeded row.
        assertEquals("DELETE /goods/other/addr?id=1701", server.last("/goods/other/addr").let { "${it.method} ${it.path}" })
        assertNull(host.find("林晓"))
        // With the seeded row gone, the added address is the first row, so the first tvName found
        // carries its name.
        assertEquals("周敏", text("tvName"))
        host.back()
        assertTrue(host.current is MainActivity)

        // select: a goods order picks its address from the list
        ARouter.getInstance().build("/goods/goodsDetail").withInt("id", 1501).navigation(host.current)
        host.waitFor(1500)
        assertTrue(text("tvDetail").startsWith("收录历年真题两千道。"))
        host.tap("tvBuy"); host.waitFor(1000)
        assertTrue(host.current is OrderDetailActivity)
        host.tap("请选择收货地址"); host.waitFor(1000)
        assertTrue(host.current is AddressActivity)
        // In picking mode a tap on a row closes the list and hands that address back to the order
        // screen.
        host.tap("周敏"); host.waitFor(500)
        assertTrue(host.current is OrderDetailActivity)
        // The order screen shows name and phone on one line and the joined address on the next.
        assertEquals("周敏 13900000009\n上海市上海市徐汇区漕溪北路88号", text("tvAddress"))
    }
}
