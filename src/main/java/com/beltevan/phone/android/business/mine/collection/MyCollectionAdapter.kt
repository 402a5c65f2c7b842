/*
 * Binds one liked course into a my_collection_item row: title, teacher, counts, price, VIP tag
 * visibility, a margin rule for the first entry, and a rounded cover image. Implementing
 * LoadMoreModule gives the adapter the loadMoreModule that the activity uses for paging.
 */
package com.beltevan.phone.android.business.mine.collection

import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.ui.helper.dpToPx

class MyCollectionAdapter(list: MutableList<CourseDetailEntity>) : BaseQuickAdapter<CourseDetailEntity, BaseViewHolder>(R.layout.my_collection_item, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CourseDetailEntity) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvTeacherName, item.teacher)
        holder.setText(R.id.tvTeacherLevel, item.teacher_intro)
        // Counts and price are wrapped in fixed label text. For example, plan_lesson_count 12
        // shows as 共12课时 and sale_price 99 as ¥ 99.
        holder.setText(R.id.tvCourseLength, "共${item.plan_lesson_count}课时")
        holder.setText(R.id.tvCourseLearnCount, "${item.show_sale_count}人正在学习")
        holder.setText(R.id.tvCoursePrice, "¥ ${item.sale_price}")
        holder.setVisible(R.id.tvVipFreeTag, item.isVipCourse)
        val img = holder.getView<ImageView>(R.id.ivCover)
        // Any item equal to the list's first entry gets a 20dp bottom margin, converted to pixels
        // for the screen density; any other has none.
        if(item==data.firstOrNull()){
            val view = holder.itemView
            val lp: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = dpToPx(20)
            // Setting the params back on the view makes it lay out again with the new margin.
            holder.itemView.layoutParams = lp
        } else {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
        }
        // Glide is tied to the image view's lifecycle. The cover is center-cropped first and its
        // corners rounded afterwards, so the rounding applies to the cropped bitmap.
        Glide.with(img).load(item.cover).apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4))).into(img)
    }
}
