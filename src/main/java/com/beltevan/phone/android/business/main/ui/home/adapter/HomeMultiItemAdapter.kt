/*
 * Binds the home feed, where each entry's itemType is itself a layout resource id, so a type and
 * the layout it inflates are the same number. convert dispatches on the holder's view type to one
 * binder for each of five layouts: course, article, video, offline course and big image. The
 * article and video binders turn loosely typed ItemData into typed entities through a JSON
 * round-trip, and they skip or blank their output when that fails. The sizing helpers compute
 * two-per-row cover sizes from the screen width before any image is loaded. Video and
 * offline-course covers share loadRoundedCover.
 */
package com.beltevan.phone.android.business.main.ui.home.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.course.Author
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.main.ui.home.data.ItemData
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.dpToPx
import com.beltevan.phone.android.ui.helper.getScreenWidth
import common.kit.data.json.util.JsonUtils

class HomeMultiItemAdapter(data: MutableList<HomeMultiItem>) : BaseMultiItemQuickAdapter<HomeMultiItem, BaseViewHolder>(
  data), LoadMoreModule {
  /**
   * Each type is registered against the same layout id, so entries must carry one of these five
   * ids as their itemType to be bound.
   */
  init {
    addItemType(R.layout.home_item_course, R.layout.home_item_course)
    addItemType(R.layout.home_item_article, R.layout.home_item_article)
    addItemType(R.layout.home_item_video, R.layout.home_item_video)
    addItemType(R.layout.home_item_offline_course, R.layout.home_item_offline_course)
    addItemType(R.layout.home_item_only_img_big, R.layout.home_item_only_img_big)
  }

  /**
   * Loads tmpImaUrl rather than cover, with no crop or rounding, so the image keeps the layout's
   * own scaling.
   */
  private fun bindBigImage(holder: BaseViewHolder, multiItem: HomeMultiItem) {
    val ivCover = holder.getView<ImageView>(R.id.ivCover)
    Glide.with(ivCover).load(multiItem.getItemData().tmpImaUrl).into(ivCover)
  }

  private fun bindVideo(holder: BaseViewHolder, data: ItemData) {
    resizeVideoCover(holder)
    holder.setText(R.id.tvTitle, data.title)
    holder.setText(R.id.tvPlayCount, data.play_count.toString())
    holder.setText(R.id.tvLikeCount, data.show_like_count.toString())

    var author: Author? = null

    // author is turned back into JSON and read as Author. A null result or a parse failure leaves
    // author null, and tvVideoInfo is then cleared, so it shows no text of a recycled view.
    try {
      val json = JsonUtils.toJsonOrNull(data.author)
      if (json != null) {
        author = Gson().fromJson(json, Author::class.java)
      }
    }catch (e:Exception){
      Logger.e("Author covert error =${e.message}")
    }

    if (author!=null) {
      holder.setText(R.id.tvVideoInfo, author.nick + "·" + data.show_category)
    } else {
      holder.setText(R.id.tvVideoInfo, "")
    }
    val ivPicture = holder.getView<ImageView>(R.id.ivCover)
    loadRoundedCover(ivPicture, data)
  }

  // Center-crops the cover and rounds only its two top corners
  private fun loadRoundedCover(imageView: ImageView, data: ItemData) {
    // Radii are ordered top-left, top-right, bottom-right, bottom-left. MultiTransformation
    // applies CenterCrop first, then the corners.
    val cornerTransform = GranularRoundedCorners(dpToPx(4).toFloat(), dpToPx(4).toFloat(), 0f, 0f)
    Glide.with(imageView).load(data.cover).apply(RequestOptions()
      .transform(MultiTransformation(
        CenterCrop(),
        cornerTransform)))
      .into(imageView)
  }

  // Two covers per row: half of the screen width minus 36dp, at a 170:85 aspect ratio
  private fun resizeOfflineCover(ivPicture: ImageView) {
    // E.g. on a 1080px screen at 3x density: (1080 - 108) / 2 = 486px wide, 486 * 85 / 170 = 243px
    // high.
    val cardWidth = (context.getScreenWidth() - dpToPx(36))/2
    val layoutParams = ivPicture.layoutParams
    layoutParams.width = cardWidth
    layoutParams.height = (cardWidth * 85F / 170).toInt()
    ivPicture.layoutParams = layoutParams
  }

  // Two covers per row: half of the screen width minus 48dp, at a 170:95 aspect ratio
  private fun resizeVideoCover(holder: BaseViewHolder) {
    // Same sizing as CourseVideoAdapter's covers; e.g. on a 1080px screen at 3x density this gives
    // 468px by 261px.
    val itemWidth = (context.getScreenWidth() - dpToPx(48))/2
    val ivPicture = holder.getView<ImageView>(R.id.ivCover)
    val layoutParams = ivPicture.layoutParams
    layoutParams.width = itemWidth
    layoutParams.height = (itemWidth * 95F / 170).toInt()
    ivPicture.layoutParams = layoutParams
  }

  private fun bindArticle(holder: BaseViewHolder, data: ItemData) {
    var model: ArticleDetailEntity? = null
    try {
      // The whole ItemData is serialized and re-read as ArticleDetailEntity, so which fields carry
      // over depends on the two types sharing JSON field names.
      val itemJson = JsonUtils.toJson(data)
      model = Gson().fromJson(itemJson, ArticleDetailEntity::class.java)
    } catch (e: Exception) {
      Logger.e("ItemData can not cast to ArticleDetailEntity")
    }

    // When conversion fails, nothing is set on the holder; otherwise the binding
    // InformationAdapter exposes is used, so both lists fill the article layout the same way.
    if(model !=null) {
      InformationAdapter.bindItem(holder, model, context)
    }
  }

  private fun bindCourse(holder: BaseViewHolder, data: ItemData) {
    holder.setText(R.id.tvTitle, data.title)
    holder.setText(R.id.tvTeacherName, data.teacher)
    holder.setText(R.id.tvTeacherLevel, data.teacher_intro)
    // Labels are built inline; e.g. plan_lesson_count 12 gives "共12课时" and show_sale_count 300
    // gives "300人正在学习".
    holder.setText(R.id.tvCourseLength, "共" + data.plan_lesson_count + "课时")
    holder.setText(R.id.tvCourseLearnCount, "${data.show_sale_count}人正在学习")
    holder.setText(R.id.tvCoursePrice, "¥ ${data.sale_price}")
    // The VIP tag shows only when isVipCourse is true.
    holder.setVisible(R.id.tvVipFreeTag, data.isVipCourse)
    val imageView = holder.getView<ImageView>(R.id.ivCover)
    // RoundedCorners(4) here is 4 raw pixels rather than dpToPx(4), and the cover is not resized,
    // so it keeps its layout size.
    Glide
      .with(imageView)
      .load(data.cover)
      .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4)))
      .into(imageView)
  }

  private fun bindOfflineCourse(holder: BaseViewHolder, data: ItemData) {
    val ivPicture = holder.getView<ImageView>(R.id.ivCover)
    // Resizing comes before the load so the cover already has its two-per-row size when the image
    // is loaded into it.
    resizeOfflineCover(ivPicture)
    loadRoundedCover(ivPicture, data)

    holder.setText(R.id.tvTitle, data.title)
    holder.setText(R.id.tvTeacherName, data.teacher)
    holder.setText(R.id.tvTeacherLevel, data.teacher_intro)
    holder.setText(R.id.tvPrice, "¥ ${data.sale_price}")
    val tvRowPrice = holder.getView<TextView>(R.id.tvRowPrice)
    val paint = tvRowPrice.paint
    // Assigning flags replaces any earlier paint flags with only strike-through and anti-alias, so
    // origin_price shows crossed out next to the sale price.
    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    tvRowPrice.text = "¥ ${data.origin_price}"
  }

  override fun convert(holder: BaseViewHolder, item: HomeMultiItem) {
    // This branch works because the registered view types equal the layout ids; a type outside
    // these five binds nothing.
    when (holder.itemViewType) {
      R.layout.home_item_course -> bindCourse(holder, item.getItemData())
      R.layout.home_item_article -> bindArticle(holder, item.getItemData())
      R.layout.home_item_video -> bindVideo(holder, item.getItemData())
      R.layout.home_item_offline_course -> bindOfflineCourse(holder, item.getItemData())
      // Only this binder takes the whole HomeMultiItem; the others get just its ItemData.
      R.layout.home_item_only_img_big -> bindBigImage(holder, item)
    }
  }
}
