package com.beltevan.phone.android.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object SpannableUtils {
    /**
     * Colours the first occurrence of [part] in [text]; the text is returned unchanged when it
     * does not contain [part].
     */
    fun highlight(context: Context, text: String, @ColorRes colorRes: Int, part: String): CharSequence {
        val start = text.indexOf(part)
        if (part.isEmpty() || start < 0) {
            return text
        }
        return SpannableString(text).apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                start,
                start + part.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
}
