/*
 * Logs in, opens a course's comment tab and sends a comment with the keyboard's send key. It then
 * checks the body posted to commitComment and that the comment is listed on screen.
 */
package com.beltevan.phone.android.business.course.appraise

import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.host.AppHost
import stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CourseAppraiseFragmentTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)
    /**
     * logIn reads this number's SMS code from the stub store after requesting it.
     */
    private val phone = "13800000002"

    @After
    fun stop() = server.shutdown()

    @Test
    fun aCommentSentWithTheKeyboardsSendKeyIsListed() {
        host.openMainScreen()
        // Passes by the update prompt before logging in, as openAsGuest does.
        host.tap("btnIgnore")
        host.logIn(phone)
        host.tap("navigation_course"); host.waitFor(1500)
        host.tap("申论"); host.waitFor(1000)
        host.tap("申论大作文高分写作")
        assertTrue(host.waitUntil(3000) { host.current is CourseDetailActivity })
        host.waitFor(1000)
        host.tap("评论"); host.waitFor(800)

        host.type("etInput", "立意讲得透彻")
        host.send("etInput"); host.waitFor(1000)
        val sent = StubServer.bodyOf(server.last("/school/core/commitComment"))
        // product_id 302 ties the comment to the opened course. The posted body is the failure
        // message, so a mismatch shows what was sent.
        assertTrue(sent, sent.contains("\"product_id\":302") && sent.contains("\"content\":\"立意讲得透彻\""))
        // The screen dump is the failure message if the comment text is not found.
        assertNotNull(host.screen(), host.find("立意讲得透彻"))
    }
}
