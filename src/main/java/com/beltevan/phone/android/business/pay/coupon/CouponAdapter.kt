/*
 * Binds each CouponEntity to one item_coupon row and supports load-more paging. Each row shows the
 * amount, the minimum spend, the title, the use type, the validity dates and a state label.
 */
package com.beltevan.phone.android.business.pay.coupon

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.pay.CouponEntity
import com.beltevan.phone.android.ui.helper.ymdhmsToYmd

class CouponAdapter(list: MutableList<CouponEntity>) :
    BaseQuickAdapter<CouponEntity, BaseViewHolder>(R.layout.item_coupon, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CouponEntity) {
        holder.setText(R.id.tvAmount, "¥${item.amount}")
        holder.setText(R.id.tvMinPoint, "满${item.min_point}可用")
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvUseType, item.userTypeIntro)
        holder.setText(R.id.tvValidTime, "${item.valid_begin.ymdhmsToYmd()} - ${item.valid_end.ymdhmsToYmd()}")
        // An exception from isOverdue is treated as not overdue, so the row still binds.
        val overdue = try { item.isOverdue() } catch (e: Exception) { false }
        // Used wins over expired: a used, expired coupon shows 已使用, and an unused, valid one shows
        // no label.
        holder.setText(R.id.tvState, if (item.is_used) "已使用" else if (overdue) "已过期" else "")
    }
}
