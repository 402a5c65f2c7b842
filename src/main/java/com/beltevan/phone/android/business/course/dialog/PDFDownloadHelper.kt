/*
 * Creates and tracks okdownload tasks for course PDFs and copies finished files into the shared
 * Downloads collection. A task is identified by its URL, the app's external documents directory
 * and the title plus ".pdf". getDownloadStatus queries by the same three values, so both refer to
 * the same file. startDownloadPdf builds and enqueues the task on the IO dispatcher, and the
 * caller's listener invokes saveToDownloads once the task completes.
 */
package com.beltevan.phone.android.business.course.dialog

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.beltevan.phone.android.business.course.MaterialEntity
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PDFDownloadHelper {
    private fun createTask(
        context: Context,
        entity: MaterialEntity
    ): DownloadTask {
        val builder = DownloadTask.Builder(entity.url, getDownloadDir(context))
        builder.setFilename(getFileName(entity))
        builder.setMinIntervalMillisCallbackProcess(30)
        // A file that has already finished is reported as complete instead of being downloaded
        // again.
        builder.setPassIfAlreadyCompleted(true)
        return builder.build()
    }

    private fun getDownloadDir(context: Context): File {
        // Falls back to the root external files directory when the documents subfolder is
        // unavailable. The !! throws if that is null too.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            ?: context.getExternalFilesDir(null)!!
    }

    private fun getFileName(entity: MaterialEntity): String {
        return entity.title + ".pdf"
    }

    fun getDownloadStatus(
        context: Context,
        entity: MaterialEntity
    ): StatusUtil.Status {
        // Must use the same directory and file name as createTask, or the status would describe a
        // different file.
        return StatusUtil.getStatus(entity.url, getDownloadDir(context).absolutePath, getFileName(entity))
    }

    suspend fun startDownloadPdf(
        context: Context,
        entity: MaterialEntity,
        downloadListener: DownloadListener
    ) {
        withContext(Dispatchers.IO) {
            val task = createTask(context, entity)
            task.enqueue(downloadListener)
        }
    }

    fun saveToDownloads(context: Context, file: File) {
        // MediaStore.Downloads exists only from Android 10 (Q), so on earlier versions this
        // returns without copying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        try {
            val resolver = context.contentResolver
            val inputStream = BufferedInputStream(file.inputStream())
            val contentValues = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, file.name)
                put(
                    MediaStore.Downloads.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS
                ) // 保存到下载目录
            }
            // If insert returns null, or no output stream opens, nothing is written and only the
            // input stream is closed.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            uri?.let {
                val outStream = BufferedOutputStream(resolver.openOutputStream(it) ?: return@let)
                val buffer = ByteArray(1024)
                var length: Int // 读取 inputStream 中的数据
                // read returns -1 at the end of the file, which ends the loop. Each chunk of up to
                // 1024 bytes is written and flushed in turn.
                while (inputStream.read(buffer).also { len -> length = len } >= 0) {
                    outStream.write(buffer, 0, length) // 写入到目标文件
                    outStream.flush()
                }
                outStream.close()
            }
            inputStream.close()
        } catch (e: Exception) {
            // Any I/O failure is printed and swallowed, so the caller gets no signal that the copy
            // failed.
            e.printStackTrace()
        }
    }
}
