/*
 * Small drawing helpers: bit-flag checks, dp to pixel conversion, PNG encoding of bitmaps, and
 * resetting or creating fill paints.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import java.io.ByteArrayOutputStream

/**
 * True when every bit of flag is already set in flagSet. For example, flagSet 0b110 with flag
 * 0b100 gives true and flag 0b001 gives false; a flag of 0 always gives true.
 */
fun containsFlag(flagSet: Int, flag: Int): Boolean =
    (flagSet or flag) == flagSet

/**
 * 将 dp 值转换为像素值
 */
fun Context.dpToPx(dpValue: Float): Float {
    if (dpValue == 0F)
        return 0F

    // The result stays a Float, so 2dp at density 3.0 gives 6.5.
    return dpValue * resources.displayMetrics.density + 0.5f
}

fun Canvas.drawGreenCurtain(show: Boolean) {
    if (show) drawColor(Color.GREEN)
}

/**
 * The bitmap is recycled only after compress has written the bytes, so the array is complete even
 * when recycle is true. PNG is lossless, so the quality value 100 has no effect.
 */
fun Bitmap.bitmapToByteArray(recycle: Boolean): ByteArray {
    // 初始化一个流对象
    var baos = ByteArrayOutputStream()
    // 把bitmap100%高质量压缩 到 output对象里
    compress(Bitmap.CompressFormat.PNG, 100, baos)
    if(recycle){
        recycle()
    }

    val result = baos.toByteArray()
    // 关闭
    try {
        baos.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun Paint.resetPaint(
    colorString: String? = null,
    colorInt: Int? = null
) {
    reset()
    // colorInt takes precedence over colorString, and white is used when both are null.
    color = colorInt ?: Color.parseColor(colorString ?: "#FFFFFF")
    isAntiAlias = true
    style = Paint.Style.FILL
    strokeWidth = 0f
}

fun <T : View> T.createPaint(
    colorString: String? = null,
    colorInt: Int? = null
): Paint = Paint().apply { this.resetPaint(colorString, colorInt) }
