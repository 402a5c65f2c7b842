/*
 * Judges whether a buffer holds text by decoding up to 16 code points from a copy of its first 64
 * bytes, leaving the buffer itself unread.
 */
package com.beltevan.phone.android.application.logging

import java.io.EOFException
import okio.Buffer

object Utf8Detector {

    @JvmStatic
    fun isProbablyUtf8(buffer: Buffer): Boolean {
        return try {
            val prefix = Buffer()
            val byteCount = buffer.size().coerceAtMost(64L)
            buffer.copyTo(prefix, 0, byteCount)

            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    return true
                }
                val codePoint = prefix.readUtf8CodePoint()
                // A control character that is not whitespace, or a multi-byte sequence cut short
                // (EOFException), makes the result false.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            true
        } catch (e: EOFException) {
            false
        }
    }
}
