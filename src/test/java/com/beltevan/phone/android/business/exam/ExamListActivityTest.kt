package com.beltevan.phone.android.business.exam

import com.beltevan.phone.android.business.main.shows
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
        assertTrue(host.screen(), host.shows("11月12日 测试题 北京市考申论模拟"))
        assertTrue(host.shows("10月1日 测试题 国考行测模拟卷（一）"))
        assertTrue(host.shows("2022年"))
        assertFalse(host.shows("未发布的模拟卷"))
    }
}
