package com.beltevan.phone.android.business.select.area

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.dpToPx

/**
 * Gives the outer columns a 20dp edge and every province row an 18dp bottom gap.
 */
class AreaItemDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        Logger.log("AreaItemDecoration getItemOffsets ")
        val adapter = parent.adapter as? AreaAdapter
        if (adapter != null) {
            val position = parent.getChildAdapterPosition(view)
            Logger.log("AreaItemDecoration outRect ,position  outRect.width = ${outRect.width()},outRect.height = ${outRect.height()},view view.width = ${view.measuredWidth} ,view.height = ${view.measuredHeight} ")
            when (adapter.getItemOrNull(position)) {
                is AreaEntity -> {
                    // Column comes from the distance to the header above. With the header at 0 and
                    // spanCount 3, positions 1, 2 and 3 give 1, 2 and 0, which are the first,
                    // middle and last columns. The middle column keeps its default side offsets.
                    // The header is looked up above the row, as rows of an earlier section can be laid out
                    // after a later header; a list without one counts from its start.
                    val headerPosition = (position downTo 0).firstOrNull { adapter.getItemOrNull(it) is AreaTitle } ?: 0
                    when ((position - headerPosition) % spanCount) {
                        0 -> {
                            //最后一列
                            outRect.right = dpToPx(20)
                            outRect.left = 0
                        }
                        1 -> {
                            //第一列
                            outRect.left = dpToPx(20)
                            outRect.right = 0
                        }
                    }
                    outRect.bottom = dpToPx(18)
                }
                else -> {}
            }
        }
    }
}
