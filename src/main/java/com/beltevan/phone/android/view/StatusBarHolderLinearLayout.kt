package com.beltevan.phone.android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.beltevan.phone.android.utils.StatusBarUtils

/**
 * A LinearLayout that keeps the status bar's height free at its top, for screens drawn under a
 * transparent status bar.
 */
class StatusBarHolderLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        setPadding(paddingLeft, paddingTop + StatusBarUtils.getStatusBarHeight(), paddingRight, paddingBottom)
    }
}
