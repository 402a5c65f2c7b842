/*
 * Reformats a "yyyy-MM-dd HH:mm:ss" string to just "yyyy-MM-dd"; if parsing or formatting throws,
 * the error is logged and the original string is returned unchanged.
 */
package com.beltevan.phone.android.ui.helper

import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.DateUtil
import java.text.SimpleDateFormat

fun String.ymdhmsToYmd(): String {
    var result = this
    try {
        val date = DateUtil.parseDate(this, "yyyy-MM-dd HH:mm:ss")
        val destFormat = SimpleDateFormat("yyyy-MM-dd")
        result = destFormat.format(date)
    } catch (e: Exception) {
        Logger.error(e)
    }

    return result
}
