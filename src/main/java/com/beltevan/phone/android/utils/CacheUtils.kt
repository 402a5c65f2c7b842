package com.beltevan.phone.android.utils

import android.content.Context
import android.text.format.Formatter
import java.io.File

/**
 * The app's cache: the internal and the external cache directories.
 */
object CacheUtils {

    /** Total size of the cache directories as readable text, e.g. "1.2 MB". */
    fun getSize(context: Context): String {
        val size = cacheDirs(context).sumOf { sizeOf(it) }
        return Formatter.formatFileSize(context, size)
    }

    /** Deletes the contents of the cache directories; true when everything was deleted. */
    fun clear(context: Context): Boolean {
        var ok = true
        cacheDirs(context).forEach { dir ->
            dir.listFiles()?.forEach { if (!it.deleteRecursively()) ok = false }
        }
        return ok
    }

    private fun cacheDirs(context: Context): List<File> =
        listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) (file.listFiles()?.sumOf { sizeOf(it) } ?: 0L) else file.length()
}
