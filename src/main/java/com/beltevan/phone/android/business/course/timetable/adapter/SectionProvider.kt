/*
 * Binds the video rows under each chapter, choosing a learn or lock icon and an optional try-out
 * tag from the node's is_demo flag and a purchased flag shared by every row. That flag is set from
 * outside and only shows after rows are rebound. Taps are passed to a listener the host registers.
 */
package com.beltevan.phone.android.business.course.timetable.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.Video

class SectionProvider : com.chad.library.adapter.base.provider.BaseNodeProvider() {
    /**
     * Kept equal to the 2 that TimetableAdapter.getItemType returns for Video nodes.
     */
    private val itemType = 2
    private val layoutRes = R.layout.item_course_section
    /**
     * Starts false, so non-demo videos show locked until access is reported.
     */
    private var purchased = false
    private var onItemClickListener: ((com.chad.library.adapter.base.entity.node.BaseNode, Int) -> Unit)? = null

    override val itemViewType: Int get() = itemType

    override val layoutId: Int get() = layoutRes

    override fun convert(helper: BaseViewHolder, item: com.chad.library.adapter.base.entity.node.BaseNode) {
        val video = item as? Video ?: return
        // The divider below is shown only for a chapter's last video.
        helper.setGone(R.id.bottomView, !video.lastNode)
        helper.setImageResource(
            R.id.ivSectionIcon,
            if (purchased || video.is_demo) {
                R.drawable.nbclass_course_ic_learn
            } else {
                R.drawable.nbclass_course_ic_lock
            }
        )
        // Example: the title "Intro" (length 5) becomes "Intro  " (length 7), and the span covers
        // index 6 to 7, so the second space is drawn as the tag and the first leaves a gap.
        val title: CharSequence = if (!purchased && video.is_demo) {
            val drawable = ImageSpan(context, R.drawable.nbclass_course_list_tags_try_out, 2)
            SpannableString(video.title + "  ").also {
                it.setSpan(drawable, video.title.length + 1, video.title.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            video.title
        }
        helper.setText(R.id.tvTitle, title)//如果是 demo 课程并且没有购买课程，添加 "试听" 图标
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: com.chad.library.adapter.base.entity.node.BaseNode, i: Int) {
        super.onClick(helper, view, data, i)
        onItemClickListener?.invoke(data, i)
    }

    fun setPurchased(purchased: Boolean) {
        this.purchased = purchased
    }

    fun setOnItemClickListener(listener: ((com.chad.library.adapter.base.entity.node.BaseNode, Int) -> Unit)?) {
        this.onItemClickListener = listener
    }
}
