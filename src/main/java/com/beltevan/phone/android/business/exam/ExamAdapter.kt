/*
 * Binds each ExamEntity to an item_exam_list row, showing its year with a 年 suffix and a title
 * built from month-day, 测试题 and the entity title, and supports paging through LoadMoreModule.
 */
package com.beltevan.phone.android.business.exam

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.data.ExamEntity

class ExamAdapter(list: MutableList<ExamEntity>) :
    BaseQuickAdapter<ExamEntity, BaseViewHolder>(R.layout.item_exam_list, list),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, entity: ExamEntity) {
        // 年份
        holder.setText(R.id.tvYear, "${entity.getShowYear()}年")

        // 大标题
        holder.setText(R.id.tvTitle, "${entity.getShowMonthDay()} 测试题 ${entity.title}")
    }
}
