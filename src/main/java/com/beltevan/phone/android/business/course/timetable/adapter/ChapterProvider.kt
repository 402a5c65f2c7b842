/*
 * Binds the chapter header rows (Lesson nodes) of the timetable list and expands or collapses a
 * chapter when it is tapped. A full bind sets the title and the styling, while a bind carrying
 * payload 110 only restyles, so a toggle does not reset the title. In both paths the style is read
 * from lesson.isExpanded at bind time, so the row shows whatever state the node holds when it is
 * redrawn.
 */
package com.beltevan.phone.android.business.course.timetable.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.Lesson

class ChapterProvider : com.chad.library.adapter.base.provider.BaseNodeProvider() {
    /**
     * Kept equal to the 1 that TimetableAdapter.getItemType returns for Lesson nodes.
     */
    private val itemType = 1
    private val layoutRes = R.layout.item_course_chapter

    override val itemViewType: Int get() = itemType
    override val layoutId: Int get() = layoutRes

    override fun convert(helper: BaseViewHolder, item: com.chad.library.adapter.base.entity.node.BaseNode) {
        // Any node that is not a Lesson is left unbound.
        val lesson = item as? Lesson ?: return
        helper.setText(R.id.tvTitle, lesson.title)
        if (lesson.isExpanded) applyExpandedStyle(helper, false)
        else applyCollapsedStyle(helper, false)
    }

    /**
     * Without payload 110 in the list this overload changes nothing, so the row keeps its earlier
     * content.
     */
    override fun convert(helper: BaseViewHolder, item: com.chad.library.adapter.base.entity.node.BaseNode, payloads: List<Any>) {
        // 110 is the payload sent when a chapter is expanded or collapsed
        if (payloads.contains(110)) {
            updateStyle(helper, item, false)
        }
    }

    private fun updateStyle(helper: BaseViewHolder, item: com.chad.library.adapter.base.entity.node.BaseNode, isExpanded: Boolean) {
        val lesson = item as? Lesson ?: return
        if (lesson.isExpanded) {
            applyExpandedStyle(helper, isExpanded)
        } else {
            applyCollapsedStyle(helper, isExpanded)
        }
    }

    private fun applyExpandedStyle(helper: BaseViewHolder, isExpanded: Boolean) {
        // Both style methods set the same three views, so a recycled row never keeps part of the
        // other state's look.
        helper.getView<LinearLayout>(R.id.rootContainer).setBackgroundResource(R.drawable.bg_course_chapter_item_expand)
        helper.getView<ImageView>(R.id.ivArrow).setImageResource(R.drawable.nbclass_course_ic_arrow_up)
        helper.getView<TextView>(R.id.tvTitle).setTextColor(context.resources.getColor(R.color.white))
    }

    private fun applyCollapsedStyle(helper: BaseViewHolder, isExpanded: Boolean) {
        helper.getView<LinearLayout>(R.id.rootContainer).setBackgroundResource(R.drawable.bg_course_chapter_item_collapse)
        helper.getView<ImageView>(R.id.ivArrow).setImageResource(R.drawable.nbclass_course_ic_arrow_down)
        helper.getView<TextView>(R.id.tvTitle).setTextColor(context.resources.getColor(R.color.commonTextBlack))
    }

    /**
     * The position i comes from the click, so the toggle applies only to the tapped chapter.
     */
    override fun onClick(helper: BaseViewHolder, view: View, data: com.chad.library.adapter.base.entity.node.BaseNode, i: Int) {
        super.onClick(helper, view, data, i)
        val adapter = getAdapter()
        // The 110 passed here must match the payload check in convert. Otherwise a toggle changes
        // the children shown but not the arrow, background or title color. Nothing toggles when
        // getAdapter() returns null.
        if (adapter != null) {
            //点击课程时，折叠展开课程列表
            adapter.expandOrCollapse(i, true, true, 110)
        }
    }
}
