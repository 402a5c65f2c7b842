/*
 * Adds 22 published exams to the stub store and reaches the exam list from the home screen's 全部
 * entry. It checks that sample rows and a year header show while an unpublished title does not. It
 * then scrolls to the end and checks the second page request and that the merged list holds no
 * duplicate id.
 */
package com.beltevan.phone.android.business.exam

import com.beltevan.phone.android.business.main.shows
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.data.ExamEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.beltevan.phone.android.business.main.MainActivity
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
class ExamListActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()


    @Test
    fun theExamFloorsMoreListsThePublishedExamsPageByPage() {
        // Each end_time is built from i: i=1 gives 2021-02-01, i=12 gives 2021-01-12 and i=22
        // gives 2021-11-22, so the months wrap and the dates spread out.
        for (i in 1..22) server.store().insert("exams", JsonObject().apply {
            addProperty("title", "模拟卷$i"); addProperty("is_publish", true)
            addProperty("end_time", "2021-%02d-%02d 11:00:00".format(1 + i % 12, i))
        })
        host.launch()
        host.tap("btnAgree"); host.waitFor(3000)
        host.tap("tvSkip")
        assertTrue(host.waitUntil(5000) { host.current is MainActivity && host.find("模拟考试") != null })
        host.tap("btnIgnore")
        host.tap("全部")
        assertTrue(host.screen(), host.waitUntil(3000) { host.current is ExamListActivity })
        host.waitFor(1500)
        assertTrue(host.screen(), host.shows("11月12日 测试题 北京市考申论模拟"))
        assertTrue(host.shows("10月1日 测试题 国考行测模拟卷（一）"))
        assertTrue(host.shows("2022年"))
        // An unpublished title from the stub data must not be listed.
        assertFalse(host.shows("未发布的模拟卷"))

        // the end of a full page of 20 loads the next page, once
        assertEquals("/school/knowl/examList?offset=0", server.last("/school/knowl/examList").path)
        val list = host.current!!.findViewById<RecyclerView>(R.id.rvList)
        // Scrolling to the last item triggers the load of the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1); host.waitFor(1500)
        // The next request starts at offset 20, right after the first full page.
        assertEquals("/school/knowl/examList?offset=20", server.last("/school/knowl/examList").path)
        val exams = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as ExamEntity).id }
        // The merged list holds 25 ids, 20 from the first page and 5 from the second.
        assertEquals(25, exams.size)
        // An equal set size means the second page appended no id that was already loaded.
        assertEquals(25, exams.toSet().size)
    }
}
