/*
 * Turns a file into a Uri that another app can open. On Android N and later this is a FileProvider
 * content Uri; on older releases it is a plain file Uri.
 */
package com.prinerel.platform.update.util

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

internal object FileUriHelper {

    fun getUri(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getUriForFile(context, file)
        } else {
            Uri.fromFile(file)
        }
    }

    fun getUriForFile(context: Context, file: File): Uri {
        // The authority is the package name plus a fixed suffix, and it must match a declared
        // provider.
        return FileProvider.getUriForFile(context, context.packageName + ".update.myprovider", file)
    }
}
