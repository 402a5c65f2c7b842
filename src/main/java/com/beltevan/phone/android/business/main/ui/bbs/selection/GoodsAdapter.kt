/*
 * Binds goods to item_goods rows. Glide loads the cover center-cropped into its view, and the
 * title, price and sales count are set as text. LoadMoreModule gives the fragment the load-more
 * footer it drives.
 */
package com.beltevan.phone.android.business.main.ui.bbs.selection

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.pay.GoodsEntity

/** One goods per row: cover, title, sale price and sales. */
class GoodsAdapter(list: MutableList<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_goods, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        val ivCover = holder.getView<ImageView>(R.id.ivCover)
        Glide.with(ivCover).load(item.cover).centerCrop().into(ivCover)
        holder.setText(R.id.tvTitle, item.title)
        // sale_price is shown as the server sends it, with no formatting.
        holder.setText(R.id.tvSalePrice, "¥ ${item.sale_price}")
        holder.setText(R.id.tvSaleCount, "${item.show_sale_count}人已购买")
    }
}
