/*
 * Shows ItemData entries as bare images: each row inflates the normal image-only layout and loads
 * the entry's cover into it without resizing or transformation.
 */
package com.beltevan.phone.android.business.main.ui.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.ui.home.data.ItemData

class ImageOnlyAdapter(itemList: MutableList<ItemData>) : BaseQuickAdapter<ItemData, BaseViewHolder>(
    R.layout.home_item_only_img_normal,
    itemList
) {
    override fun convert(holder: BaseViewHolder, item: ItemData) {
        val imageView = holder.getView<ImageView>(R.id.ivCover)
        Glide.with(imageView).load(item.cover).into(imageView)
    }
}
