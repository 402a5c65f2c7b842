/*
 * Measures to the full offered width and derives the height from the drawable's intrinsic aspect
 * ratio, ignoring the height spec.
 */
package com.beltevan.phone.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that fills its width and takes the height that keeps the drawable's aspect ratio.
 */
class ResizableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Uses integer maths that rounds down. A width of 1080 with a 400x300 drawable gives
            // 1080*300/400 = 810.
            val height = width * d.intrinsicHeight / d.intrinsicWidth
            setMeasuredDimension(width, height)
        } else {
            // Without a drawable, or with a non-positive intrinsic size (colour drawables report
            // -1), the standard ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
