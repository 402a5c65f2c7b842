/*
 * Binds course entries into a two-column grid of video cards, each with a title and a rounded,
 * center-cropped cover, and adds a load-more footer. For each row, convert sizes the cover view
 * from the screen width first, then sets the title and starts the image load into that same view.
 * Because the adapter implements LoadMoreModule, the base adapter calls addLoadMoreModule, which
 * installs the footer.
 */
package com.beltevan.phone.android.business.main.ui.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.ui.helper.dpToPx
import com.beltevan.phone.android.ui.helper.getScreenWidth
import com.beltevan.phone.android.support.adapter.NbClassLoadMoreView

class CourseVideoAdapter(list: MutableList<CourseDetailEntity>) : BaseQuickAdapter<CourseDetailEntity, BaseViewHolder>(
  R.layout.home_item_video, list), LoadMoreModule {
  init {
    loadMoreModule.isAutoLoadMore
  }

  // Two covers per row: half of the screen width minus 48dp, at a 170:95 aspect ratio
  private fun resizeCourseCover(holder: BaseViewHolder) {
    val cardWidth = (context.getScreenWidth() - dpToPx(48))/2
    val ivPicture = holder.getView<ImageView>(R.id.ivCover)
    val layoutParams = ivPicture.layoutParams
    layoutParams.width = cardWidth
    layoutParams.height = (cardWidth * 95F / 170).toInt()
    ivPicture.layoutParams = layoutParams
  }

  /**
   * Builds the paging module for this adapter and replaces its footer with NbClassLoadMoreView set
   * to the course data type.
   */
  override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
    val loadMoreModule =
      BaseLoadMoreModule(baseQuickAdapter)
    loadMoreModule.loadMoreView = NbClassLoadMoreView(NbClassLoadMoreView.DataType.Course)
    return loadMoreModule
  }

  override fun convert(holder: BaseViewHolder, item: CourseDetailEntity) {
    // Sizing runs first so the cover has its final size before an image is loaded into it; e.g. on
    // a 1080px-wide screen at 3x density: (1080 - 144) / 2 = 468px wide, 468 * 95 / 170 = 261px
    // high.
    resizeCourseCover(holder)
    holder.setText(R.id.tvTitle, item.title)
    val ivCover = holder.getView<ImageView>(R.id.ivCover)
    // The 4dp radius is converted to pixels and applied after the crop.
    Glide.with(ivCover).load(item.cover).apply(RequestOptions()
      .transform(CenterCrop(), RoundedCorners(
        dpToPx(4))))
      .into(ivCover)
  }
}
