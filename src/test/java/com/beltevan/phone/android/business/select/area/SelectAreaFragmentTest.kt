/*
 * Checks the province page of the picker. The RecyclerView rows run: a 热门地区 header, the hot
 * provinces, a 全部地区 header, then the rest, with the server's default drawn as selected. The page
 * title has one coloured character. A tap on a province moves the nav graph to the subject page,
 * which shows the tapped name.
 */
package com.beltevan.phone.android.business.select.area

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SelectAreaFragmentTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun theProvinceGridShowsHotThenAllAndATapMovesToTheSubjectPage() {
        host.launch()
        host.tap("btnAgree")
        assertTrue(host.waitUntil(5000) { host.current is SelectProvinceSubjectActivity && host.find("上海") != null })
        val activity = host.current!!

        val rvList = activity.findViewById<RecyclerView>(R.id.rvList)
        // Every attached child is cast to TextView, so header rows and province cells are read the
        // same way; only children currently attached are listed.
        val rows = (0 until rvList.childCount).map { (rvList.getChildAt(it) as TextView).text.toString() }
        assertEquals(
            listOf("热门地区", "北京", "上海", "广东", "浙江", "全部地区", "江苏", "山东", "湖北", "四川", "陕西", "新疆"),
            rows
        )
        // the server's default province is drawn as the selected one
        assertTrue((host.find("北京") as TextView).isSelected)
        assertFalse((host.find("上海") as TextView).isSelected)

        val title = (host.find("tvPageTitle") as TextView).text
        assertEquals(activity.getString(R.string.select_area_title), title.toString())
        // single() fails unless exactly one ForegroundColorSpan sits in the title; the text it
        // covers must be "1" and its colour colorPrimary.
        val span = (title as Spanned).getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals("1", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString())
        assertEquals(activity.getColor(R.color.colorPrimary), span.foregroundColor)

        // The destination is checked right after the tap without waiting, while the subject list
        // is waited for.
        host.tap("上海")
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        assertEquals(R.id.selectTargetFragment, nav.currentDestination?.id)
        assertTrue(host.waitUntil(2000) { host.find("公务员") != null })
        // tvSelectArea carries the province picked on the previous page.
        assertEquals("上海", (host.find("tvSelectArea") as TextView).text.toString())
    }
}
