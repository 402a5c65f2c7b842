package com.beltevan.phone.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/** Turns a picked file's Uri into its path on the device. */
object FileUtils {

    /** The absolute path of a file: or content: Uri, or "" when it has none. */
    fun getPath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path ?: ""
        }
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
            return ""
        }
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) ?: "" else ""
            } ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
