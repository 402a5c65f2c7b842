/*
 * Opens a paid course as a guest against the stub server and checks its title, price button and
 * intro HTML. It then walks the syllabus: the first lesson's demo plays, a locked lesson raises
 * the pay overlay without changing the video, and going back to the first lesson clears the
 * overlay.
 */
package com.beltevan.phone.android.business.course

import com.beltevan.phone.android.business.main.openCourseAsGuest
import android.view.View
import android.widget.TextView
import com.beltevan.phone.android.host.AppHost
import com.beltevan.phone.android.support.player.NbGSYVideoPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CourseDetailActivityTest {
    /**
     * Each test starts its own stub server, and stop() shuts it down after the test.
     */
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /**
     * Casts straight to TextView, so a missing id or a view that is not a text view fails with an
     * exception rather than an assertion.
     */
    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    @Test
    fun aPaidCourseShowsItsDetailAndPlaysOnlyItsDemo() {
        host.openCourseAsGuest("申论", "申论大作文高分写作")

        assertEquals("申论大作文高分写作", text("tvCourseTitle"))
        assertEquals("¥199.0 购买", text("tvBuyCurrentCourse"))
        val intro = host.find("webView")!!
        // Nothing is rendered, so the intro is checked through the HTML last passed to
        // loadDataWithBaseURL, read from Robolectric's WebView shadow.
        assertTrue(shadowOf(intro as android.webkit.WebView).lastLoadDataWithBaseURL.data.contains("从审题到成文"))

        // the first lesson's demo plays; a locked lesson shows the pay prompt and leaves the player alone
        val player = host.find("detailPlayer") as NbGSYVideoPlayer
        // Passing the URL as the message shows the actual value when the check fails.
        assertTrue(player.url, player.url.endsWith("/files/video/30211.mp4"))
        assertEquals(View.GONE, player.findViewById<View>(com.beltevan.phone.android.R.id.flNeedPay).visibility)
        host.tap("课程表"); host.waitFor(500)
        // The chapter may start collapsed. Tapping its title opens it before the lesson is tapped.
        if (host.find("1.2 标题拟定") == null) host.tap("第一章 审题立意")
        host.tap("1.2 标题拟定"); host.waitFor(300)
        // A locked lesson leaves the video URL on the demo and only shows flNeedPay.
        assertTrue(player.url.endsWith("/files/video/30211.mp4"))
        assertEquals(View.VISIBLE, player.findViewById<View>(com.beltevan.phone.android.R.id.flNeedPay).visibility)
        host.tap("1.1 如何找准立意"); host.waitFor(300)
        assertTrue(player.url.endsWith("/files/video/30211.mp4"))
        assertEquals(View.GONE, player.findViewById<View>(com.beltevan.phone.android.R.id.flNeedPay).visibility)
    }
}
