/*
 * Parses a date string with a given pattern into a Date, or returns null when parsing fails.
 */
package com.beltevan.phone.android.utils

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {
    @SuppressLint("SimpleDateFormat")
    fun parseDate(dateStr: String, pattern: String = "yyyy-MM-dd HH:mm:ss", isGMTLocal: Boolean = false): Date? {
        // Only this pattern, with English weekday, month and zone names, is pinned to Locale.US;
        // every other pattern uses the device's default locale.
        val formatter = if (pattern == "EEE MMM dd HH:mm:ss zzz yyyy") {
            SimpleDateFormat(pattern, Locale.US)
        } else {
            SimpleDateFormat(pattern)
        }
        // When this is false, the string is read in the device's default time zone.
        if(isGMTLocal){
            formatter.timeZone = TimeZone.getTimeZone("GMT")
        }
        return try {
            formatter.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }
}
