/*
 * Binds VideoAdvert items into list cells. convert sizes the cover from the screen width, fills
 * the title, count and author-category texts, then loads the cover with Glide. Cover size depends
 * on the item's position in data, so wide cells line up with a grid that gives positions 6, 13, 20
 * ... both columns.
 */
package com.beltevan.phone.android.business.main.ui.course.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.ui.helper.dpToPx
import com.beltevan.phone.android.ui.helper.getScreenWidth

class VideoAdvertAdapter(list: MutableList<VideoAdvert>,
                         layoutResId: Int = R.layout.item_common_video,
                         // 为 true 时，6，13，20 … 的位置宽的（占满一行）
                         private val wideLast: Boolean = false
) : 
        BaseQuickAdapter<VideoAdvert, BaseViewHolder>(layoutResId, list),
        LoadMoreModule {

    /**
     * 设置封面大小
     * @param helper ViewHolder
     */
    private fun setCoverSize(helper: BaseViewHolder, position: Int) {
        val screenWidth = context.getScreenWidth()
        // When wideLast is true, positions 6, 13, 20 ... get the screen width minus 24 dp. All
        // others get half of the screen width minus 36 dp, which leaves gaps for two columns.
        val coverWidth = if (wideLast && position % 7 == 6)
            screenWidth - dpToPx(24)
        else
            (screenWidth - dpToPx(36)) / 2
        // Height keeps a 170:95 ratio. For example, on a 1080 px screen where dpToPx(36) is 108,
        // width is (1080 - 108) / 2 = 486, and height is 486 * 95 / 170 ≈ 271.6, truncated to 271
        // below.
        val coverHeight = coverWidth * 95f / 170
        val view: ImageView = helper.getView(R.id.ivCover)
        val layoutParams = view.layoutParams
        layoutParams.width = coverWidth
        layoutParams.height = coverHeight.toInt()
        view.layoutParams = layoutParams
    }

    override fun convert(helper: BaseViewHolder, item: VideoAdvert) {
        // The position comes from indexOf, so when two items are equal the first match's index is
        // used.
        setCoverSize(helper, this.data.indexOf(item))
        helper.setText(R.id.tvTitle, item.title)
        helper.setText(R.id.tvPlayCount, item.play_count.toString())
        helper.setText(R.id.tvLikeCount, item.show_like_count.toString())
        helper.setText(R.id.tvVideoInfo, item.author.nick + "·" + item.show_category)
        val view: ImageView = helper.getView(R.id.ivCover)
        // Rounds only the top-left and top-right corners by 4 dp. CenterCrop runs first, so the
        // rounding applies to the cropped image.
        val transform = GranularRoundedCorners(dpToPx(4).toFloat(), dpToPx(4).toFloat(), 0f, 0f)
        val requestOptions = RequestOptions().transform(
            MultiTransformation(CenterCrop(), transform))
        Glide.with(view).load(item.cover).apply(requestOptions).into(view)
    }

}
