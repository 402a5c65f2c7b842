package com.beltevan.phone.android.business.exam

import android.widget.TextView
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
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

    /** Whether the current screen (not one it covers) shows this text. */
    private fun shows(text: String): Boolean {
        fun walk(v: android.view.View): Boolean = v.visibility == android.view.View.VISIBLE &&
            ((v as? TextView)?.text?.toString() == text ||
                (v is android.view.ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) }))
        return walk(host.current!!.window.decorView)
    }

    @Test
    fun theExamFloorsMoreListsThePublishedExams() {
        host.launch()
        host.tap("btnAgree"); host.waitFor(3000)
        host.tap("tvSkip")
        assertTrue(host.waitUntil(5000) { host.current is MainActivity && host.find("模拟考试") != null })
        host.tap("btnIgnore")
        host.tap("全部")
        assertTrue(host.screen(), host.waitUntil(3000) { host.current is ExamListActivity })
        host.waitFor(1500)
        assertTrue(host.screen(), shows("11月12日 测试题 北京市考申论模拟"))
        assertTrue(shows("10月1日 测试题 国考行测模拟卷（一）"))
        assertTrue(shows("2022年"))
        assertFalse(shows("未发布的模拟卷"))
    }
}
