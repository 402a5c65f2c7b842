/*
 * Adds 30 areas so the province list is long enough to scroll 北京 off screen, then scrolls to the
 * end and back to the top. It checks that the hot rows' left and right decorations come out the
 * same after being laid out again from below as on the first layout.
 */
package com.beltevan.phone.android.business.select.area

import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity
import com.beltevan.phone.android.host.AppHost
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SelectAreaScrollTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun theHotRowsKeepTheirOuterEdgesWhenScrolledBackTo() {
        // Inserted before launch so the reply the picker loads already holds them.
        for (i in 1..30) server.store().insert("areas", JsonObject().apply {
            addProperty("name", "地区$i"); addProperty("first_letter", "Z"); addProperty("order_value", 0)
        })
        host.launch()
        host.tap("btnAgree")
        assertTrue(host.waitUntil(5000) { host.current is SelectProvinceSubjectActivity && host.find("上海") != null })
        val rvList = host.current!!.findViewById<RecyclerView>(R.id.rvList)
        val rows = rvList.layoutManager!!
        // The left decoration of 北京 on the first layout; it must be positive for the later
        // equalities to mean anything.
        val edge = rows.getLeftDecorationWidth(host.find("北京")!!)
        assertTrue(edge > 0)

        // Scrolling to the last item takes 北京 out of the attached rows, so find returns null for
        // it.
        rvList.scrollToPosition(rvList.adapter!!.itemCount - 1); host.waitFor(500)
        assertNull(host.find("北京"))
        // a finger's scroll back up lays the rows out from the bottom, before their header
        rvList.scrollBy(0, -100000); host.waitFor(500)
        assertEquals(edge, rows.getLeftDecorationWidth(host.find("北京")!!))
        // Together these fix which cells sit at the grid's outer edges: 北京 and 浙江 have the left
        // edge, 广东 the right, and 北京 no right edge.
        assertEquals(0, rows.getRightDecorationWidth(host.find("北京")!!))
        assertEquals(edge, rows.getRightDecorationWidth(host.find("广东")!!))
        assertEquals(edge, rows.getLeftDecorationWidth(host.find("浙江")!!))
    }
}
