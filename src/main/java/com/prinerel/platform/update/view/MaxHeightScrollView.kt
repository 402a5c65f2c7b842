/*
 * A ScrollView whose height is capped by the maxHeight layout attribute. When the attribute is
 * absent or zero, it measures like a plain ScrollView.
 */
package com.prinerel.platform.update.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import com.prinerel.platform.update.R

internal class MaxHeightScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {
    private var maxHeight: Int = 0

    init {
        readAttrs(context, attrs)
    }

    private fun readAttrs(context: Context, attrs: AttributeSet?) {
        val styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.MaxHeightScrollView)
        try {
            maxHeight = styledAttributes.getDimensionPixelSize(
                    R.styleable.MaxHeightScrollView_maxHeight, 0)
        } finally {
            // Recycling in finally returns the TypedArray even if reading the dimension throws.
            styledAttributes.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxHeight = this.maxHeight
        // The parent's height spec is replaced by AT_MOST maxHeight. For example, with maxHeight
        // 300px, content 200px tall measures 200, while content 500px tall measures 300 and
        // scrolls.
        val measureSpec = if (maxHeight > 0)
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, measureSpec)
    }
}
