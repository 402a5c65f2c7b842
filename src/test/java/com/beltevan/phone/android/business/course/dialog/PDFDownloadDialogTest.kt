/*
 * Opens a guest's course handouts, downloads one after the permission prompt and checks the file
 * in the app's documents folder and its page in the preview. Then it holds a second file on the
 * server, starts its download, closes the sheet and releases it. The file must still be written,
 * and the course screen must stay.
 */
package com.beltevan.phone.android.business.course.dialog

import com.beltevan.phone.android.business.main.openCourseAsGuest
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.course.pdf.PreviewPdfActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PDFDownloadDialogTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun aHandoutDownloadsToTheAppsFolderAfterThePermissionAndOpensInThePreview() {
        host.openCourseAsGuest("申论", "申论大作文高分写作")

        host.tap("讲义"); host.waitFor(800)
        // Matches the name and size rows as one block of the screen dump, so the size must belong
        // to that handout.
        assertTrue(host.screen(), host.screen().contains("tvName [MaterialTextView] \"大作文范文集\"\n  tvFileSize [MaterialTextView] \"800K\""))
        host.tap("tvDownloadPdf"); host.waitFor(300)
        // Grants the permission on the system-style prompt. The download starts only after this
        // tap.
        host.tap("允许")
        assertTrue(host.waitUntil(5000) { (host.find("tvDownloadPdf") as TextView).text == "已下载" })
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "大作文范文集.pdf")
        // A PDF starts with the bytes %PDF-. ISO-8859-1 maps each byte to one char, so binary
        // content reads back unchanged.
        assertTrue(String(file.readBytes(), Charsets.ISO_8859_1).startsWith("%PDF-"))

        host.tap("tvSeePdf")
        assertTrue(host.waitUntil(3000) { host.current is PreviewPdfActivity })
        host.waitFor(1500)
        val pages = host.current!!.findViewById<RecyclerView>(com.beltevan.phone.android.R.id.rvList)
        // One page with a non-zero laid-out height shows that the downloaded file was actually
        // rendered.
        assertEquals(1, pages.adapter!!.itemCount)
        assertTrue(host.screen(), pages.childCount == 1 && pages.getChildAt(0).height > 0)

        // a download that ends after its sheet is closed still lands in the app's folder
        host.back(); host.waitFor(500)
        // Going back may also have left the handouts tab, so it is reopened when the second
        // handout is not shown.
        if (host.find("审题要点") == null) { host.tap("讲义"); host.waitFor(800) }
        // Holding this path's response keeps the download in flight while the sheet is closed.
        server.hold("/files/pdf/course-302-2.pdf")
        // Climbs from the title view to its list row, so the click reaches that row's own download
        // button rather than the first one on screen.
        val row = generateSequence(host.find("审题要点")) { it.parent as? View }.first { it.parent is RecyclerView }
        row.findViewById<View>(com.beltevan.phone.android.R.id.tvDownloadPdf).performClick(); host.waitFor(500)
        host.tap("ivClose"); host.waitFor(300)
        assertEquals(null, host.find("审题要点"))
        // Released only after the sheet is gone, so the file is written with no sheet left to
        // update.
        server.release("/files/pdf/course-302-2.pdf")
        val second = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "审题要点.pdf")
        assertTrue(host.waitUntil(5000) { second.exists() && String(second.readBytes(), Charsets.ISO_8859_1).startsWith("%PDF-") })
        host.waitFor(1000)
        // The late completion must neither leave nor close the course screen.
        assertTrue(host.current is CourseDetailActivity)
    }
}
