/*
 * Context extensions for toasts, screen width and rounded dp/px conversions.
 */
package com.beltevan.phone.android.ui.helper

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Toast

private val map = HashMap<String, View>()

fun Context.toast(sequence: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, sequence ?: "", duration).show()
}

fun Context.getScreenWidth(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val point = Point()
    // From API 17 the real size is used, which includes system decorations such as the navigation
    // bar; older versions report only the usable area.
    if (Build.VERSION.SDK_INT >= 17) {
        wm.defaultDisplay.getRealSize(point)
    } else {
        wm.defaultDisplay.getSize(point)
    }
    return point.x
}


fun Context.px2dp(px: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to the nearest integer, so 75 px at density 2.0 gives
    // 37.5 + 0.5 = 38 dp.
    return (px / scale + 0.5f).toInt()
}

fun dpToPx(dp: Int): Int {
    val scale: Float = Resources.getSystem().displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}
