/*
 * Binds each OrderEntity to a my_order_item row: the title, a cover image loaded with Glide, and a
 * state label. The label's colour and text depend only on the page type the adapter was built
 * with, not on the item. LoadMoreModule gives the fragment the loadMoreModule it uses for paging.
 */
package com.beltevan.phone.android.business.mine.order

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.pay.OrderEntity

class MyOrderAdapter(
    orderList: MutableList<OrderEntity>,
    private val pageType: String
) : BaseQuickAdapter<OrderEntity, BaseViewHolder>(
    R.layout.my_order_item, orderList
), LoadMoreModule {
    override fun convert(
        holder: BaseViewHolder,
        item: OrderEntity
    ) {
        val orderStateView = holder.getView<TextView>(R.id.tvOrderState)
        // Only the "refound" page uses the dark colour; every other page type shows the label in
        // red.
        val stateTextColor = when (pageType) {
            "refound" -> {
                "#222222"
            }
            else -> {
                "#FA5A65"
            }
        }
        orderStateView.setTextColor(Color.parseColor(stateTextColor))
        // An unknown page type gets an empty label.
        val stateText = when (pageType) {
            "bought" -> {
                // On the bought page the label shows the item's paid value as text.
                item.paid.toString()
            }
            "paying" -> {
                "关闭订单"
            }
            "refound" -> {
                "退款成功"
            }
            else -> {
                ""
            }
        }
        orderStateView.text = stateText
        holder.setText(R.id.tvTitle, item.product_title)
        val cover = holder.getView<ImageView>(R.id.ivCover)
        // Glide.with(cover) ties the image request to the view it loads into.
        Glide.with(cover).load(item.product_cover)
            .into(cover)
    }
}
