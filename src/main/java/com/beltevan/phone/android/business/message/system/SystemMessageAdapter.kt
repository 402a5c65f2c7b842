/*
 * Binds each SystemMessageEntity into an item_system_message row: the title, the date, an optional
 * cover image and optional content text. The adapter also implements LoadMoreModule, which
 * supplies the loadMoreModule that the activity uses for paging.
 */
package com.beltevan.phone.android.business.message.system

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.message.SystemMessageEntity
import com.beltevan.phone.android.ui.helper.ymdhmsToYmd
import com.beltevan.phone.android.ui.helper.dpToPx

class SystemMessageAdapter constructor(list: MutableList<SystemMessageEntity>) :
    BaseQuickAdapter<SystemMessageEntity, BaseViewHolder>(
        R.layout.item_system_message,
        list
    ), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SystemMessageEntity) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvCreateTime, item.created_at?.ymdhmsToYmd())

        val iv = holder.getView<ImageView>(R.id.ivContent)
        val cover = item.cover
        // Only the view's visibility depends on the cover; the Glide load below runs for every row
        // either way.
        if (cover.isNullOrEmpty()) {
            iv.visibility = View.GONE
        } else {
            iv.visibility = View.VISIBLE
        }
        // The image is cropped to fill the view, then its corners are rounded by 4 dp converted to
        // pixels.
        val requestOptions: RequestOptions =
            RequestOptions().transform(
                MultiTransformation(CenterCrop(), RoundedCorners(dpToPx(4)))
            )
        Glide.with(iv).load(item.cover).apply(requestOptions).into(iv)

        holder.setText(R.id.tvContent, item.content)
        // The content view is hidden when the content is null or empty.
        holder.setVisible(
            R.id.tvContent,
            !item.content.isNullOrEmpty()
        )
    }
}
