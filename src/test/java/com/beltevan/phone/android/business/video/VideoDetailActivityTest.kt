/*
 * Opens a video from the course tab as a guest and checks its detail page: title, author and
 * player url. Tapping the author block opens AuthorAllVideoActivity. That screen asks itsVideos
 * for the first page and lists only that author's videos.
 */
package com.beltevan.phone.android.business.video

import com.beltevan.phone.android.business.main.openAsGuest
import com.beltevan.phone.android.business.main.shows
import android.widget.TextView
import com.beltevan.phone.android.host.AppHost
import com.beltevan.phone.android.support.player.NbGSYVideoPlayer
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
class VideoDetailActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()


    @Test
    fun aVideoShowsItsAuthorWhoseVideosAreListed() {
        host.openAsGuest()
        host.tap("navigation_course"); host.waitFor(2000)
        host.tap("三分钟学会资料分析估算")
        assertTrue(host.waitUntil(3000) { host.current is VideoDetailActivity })
        host.waitFor(1500)

        assertEquals("三分钟学会资料分析估算", (host.find("tvCourseTitle") as TextView).text.toString())
        assertEquals("行测李老师", (host.find("tvAuthorName") as TextView).text.toString())
        // Only the end of the url is checked, since the player's url begins with the stub server's
        // address.
        assertTrue((host.find("detailPlayer") as NbGSYVideoPlayer).url.endsWith("/files/video/v-701.mp4"))

        host.tap("clAuthorIntro")
        assertTrue(host.waitUntil(3000) { host.current is AuthorAllVideoActivity })
        host.waitFor(1500)
        // The action bar title is built from the author's name.
        assertEquals("行测李老师的全部视频", (host.current as AuthorAllVideoActivity).supportActionBar!!.title)
        // The query must be id=502, offset 0 and limit 20: the first page of up to twenty items.
        assertEquals("/school/adres/itsVideos?id=502&offset=0&limit=20", server.last("/school/adres/itsVideos").path)
        assertTrue(host.shows("图形推理之数量类"))
        assertTrue(host.shows("三分钟学会资料分析估算"))
        // A video by another author must not be listed.
        assertFalse(host.shows("申论开头怎么写"))
    }
}
