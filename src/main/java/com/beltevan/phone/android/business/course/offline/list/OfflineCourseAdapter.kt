/*
 * Binds one offline course per row: the cover through Glide with centerCrop, then the title,
 * teacher, teacher intro, sale price and struck-through original price. Implementing
 * LoadMoreModule gives the list screen its loadMoreModule for paging.
 */
package com.beltevan.phone.android.business.course.offline.list

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.OfflineCourse
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** One offline course per row: cover, title, teacher, sale price and struck-through original price. */
class OfflineCourseAdapter(list: MutableList<OfflineCourse>) :
    BaseQuickAdapter<OfflineCourse, BaseViewHolder>(R.layout.item_offline_course, list),
    LoadMoreModule {
    /**
     * Runs for each bound row, including recycled holders, so every view is set on each call.
     */
    override fun convert(holder: BaseViewHolder, item: OfflineCourse) {
        val ivCover = holder.getView<ImageView>(R.id.ivCover)
        // Glide.with(view) ties the image load to that view, so a recycled row's load is replaced
        // by the new one.
        Glide.with(ivCover).load(item.cover).centerCrop().into(ivCover)
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvTeacherName, item.teacher)
        holder.setText(R.id.tvTeacherLevel, item.teacher_intro)
        holder.setText(R.id.tvPrice, "¥ ${item.sale_price}")
        val tvRowPrice = holder.getView<TextView>(R.id.tvRowPrice)
        // The flags are assigned rather than added, so each bind leaves exactly strike-through and
        // anti-aliasing.
        tvRowPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        tvRowPrice.text = "¥ ${item.origin_price}"
    }
}
