package com.beltevan.phone.android.host

import android.app.DownloadManager
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The phone's download service: each request that the app hands to the DownloadManager is fetched
 * from its uri into its destination, a piece at each step of time (what the network brings in
 * 50 ms), with the status and sizes of the real fetch; each change is announced on
 * content://downloads/my_downloads, and ACTION_DOWNLOAD_COMPLETE goes out with the download's id, as
 * Android's service does. Robolectric's DownloadManager keeps the requests, and the table below answers the app's queries.
 */
class DownloadService {
    private class Fetch(val input: InputStream, val output: OutputStream)

    private val fetches = HashMap<Long, Fetch>()

    /** The id of the last request taken up (Robolectric's DownloadManager hands ids out in order from 0). */
    private var taken = -1L

    /** Moves each download on by a step. */
    fun step() {
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
        for (id in 0..taken) {
            val request = manager.getRequest(id) ?: continue
            val shadow = Shadow.extract<ShadowDownloadManager.ShadowRequest>(request)
            when (shadow.status) {
                DownloadManager.STATUS_PENDING -> connect(id, shadow)
                DownloadManager.STATUS_RUNNING -> fetch(id, shadow)
                else -> continue
            }
        }
        // a new request waits its turn
        while (manager.getRequest(taken + 1) != null) {
            taken++
            Shadow.extract<ShadowDownloadManager.ShadowRequest>(manager.getRequest(taken)).status = DownloadManager.STATUS_PENDING
            announce(taken)
        }
    }

    private fun connect(id: Long, request: ShadowDownloadManager.ShadowRequest) {
        try {
            val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
            if (connection.responseCode >= 400) throw IOException("HTTP ${connection.responseCode}")
            val file = File(request.destination.path!!)
            file.parentFile?.mkdirs()
            fetches[id] = Fetch(connection.inputStream, FileOutputStream(file))
            request.totalSize = connection.contentLengthLong
            request.bytesSoFar = 0
            request.status = DownloadManager.STATUS_RUNNING
            announce(id)
        } catch (e: IOException) {
            finish(id, request, DownloadManager.STATUS_FAILED)
        }
    }

    private fun fetch(id: Long, request: ShadowDownloadManager.ShadowRequest) {
        val fetch = fetches.getValue(id)
        try {
            val piece = fetch.input.readNBytes(PIECE)
            if (piece.isEmpty()) {
                finish(id, request, if (request.totalSize < 0 || request.bytesSoFar == request.totalSize) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED)
                return
            }
            fetch.output.write(piece)
            request.bytesSoFar += piece.size
            announce(id)
        } catch (e: IOException) {
            finish(id, request, DownloadManager.STATUS_FAILED)
        }
    }

    private fun finish(id: Long, request: ShadowDownloadManager.ShadowRequest, status: Int) {
        fetches.remove(id)?.let {
            it.input.close()
            it.output.close()
        }
        request.status = status
        announce(id)
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }

    private fun announce(id: Long) {
        RuntimeEnvironment.getApplication().contentResolver.notifyChange(ContentUris.withAppendedId(MY_DOWNLOADS, id), null)
    }

    /**
     * The phone's table of downloads, where Robolectric's DownloadManager answers a query in part (a
     * size only as a long): a row for each download asked for, with the columns that a phone gives.
     */
    @Implements(DownloadManager::class)
    class ShadowDownloads : ShadowDownloadManager() {
        @Implementation
        override fun query(query: DownloadManager.Query): Cursor {
            val rows = MatrixCursor(arrayOf(DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TITLE))
            val ids = Shadow.extract<ShadowQuery>(query).ids ?: generateSequence(0L) { it + 1 }.takeWhile { getRequest(it) != null }.toList().toLongArray()
            for (id in ids) {
                val request = Shadow.extract<ShadowRequest>(getRequest(id) ?: continue)
                rows.addRow(arrayOf<Any?>(id, request.status, request.totalSize, request.bytesSoFar, request.destination?.toString(), request.uri.toString(), request.title?.toString()))
            }
            return rows
        }
    }

    companion object {
        private val MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads")
        private const val PIECE = 64 * 1024
    }
}
