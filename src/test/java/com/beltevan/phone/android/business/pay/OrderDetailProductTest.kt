/*
 * Opens the order screen directly by ARouter route for one product of each type (goods, vip and
 * course). For each, it checks that the screen loads the product's title and price before any
 * order is made. Each pass ends with back, so the next navigation starts again from the home
 * screen.
 */
package com.beltevan.phone.android.business.pay

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OrderDetailProductTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    @Test
    fun theOrderScreenShowsWhatIsBoughtBeforeTheOrderIsMade() {
        host.openMainScreen()
        for ((type, id, shown) in listOf(
            Triple("goods", 1502, "申论范文100篇 ¥ 39.0"),
            Triple("vip", 1602, "季度会员 ¥ 199.0"),
            Triple("course", 304, "言语理解与表达精讲 ¥ 99.0")
        )) {
            // The route takes productId as an int and productType as a string. Title and price are
            // joined with a space so one assertion covers both.
            ARouter.getInstance().build("/main/orderDetail").withInt("productId", id).withString("productType", type)
                .navigation(host.current)
            host.waitFor(1500)
            assertTrue(host.current is OrderDetailActivity)
            assertEquals(shown, text("tvTitle") + " " + text("tvPrice"))
            host.back()
        }
    }
}
