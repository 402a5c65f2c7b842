/*
 * Binds each article row by setting the title, rebuilding a row of tag chips inside a
 * FlexboxLayout, and moving the title margins depending on whether the article has tags. convert
 * only delegates to the companion's bindItem, which accepts any holder whose layout has tvTitle
 * and flContainer. Each chip comes from createTagView, which uses the tag's own colors when they
 * parse through toColorSafe and the shared defaults otherwise.
 */
package com.beltevan.phone.android.business.main.ui.bbs.information

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.ArticleTag
import com.beltevan.phone.android.ui.helper.dpToPx

class InformationAdapter(list: MutableList<ArticleDetailEntity>) :
    BaseQuickAdapter<ArticleDetailEntity, BaseViewHolder>(R.layout.item_bbs_article, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ArticleDetailEntity) {
        bindItem(holder, item, context)
    }

    companion object {

        /**
         * Default chip colors are parsed once when the companion is first used, and text and
         * border share one value.
         */
        private val backgroundColor = Color.parseColor("#F3FFF0")

        private val borderColor = Color.parseColor("#4ECC5E")

        private val textColor = Color.parseColor("#4ECC5E")

        fun bindItem(holder: BaseViewHolder, item: ArticleDetailEntity, context: Context) {
            holder.setText(R.id.tvTitle, item.title)
            val container = holder.getView<FlexboxLayout>(R.id.flContainer)
            // Holders are recycled, so chips from the article bound earlier are cleared first;
            // without this, tags would pile up across binds.
            container.removeAllViews()
            val tagList = item.tags
            val tvTitle = holder.getView<TextView>(R.id.tvTitle)
            (tvTitle.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // With no tags, the title takes 26dp above and 10dp below. With tags, it moves up
                // to 12dp and has no bottom margin, so the chip row follows directly.
                if (tagList.isEmpty()) {
                    topMargin = dpToPx(26)
                    bottomMargin = dpToPx(10)
                } else {
                    topMargin = dpToPx(12)
                    bottomMargin = 0
                }
            }.let {
                // Assigning the params back makes the view apply the changed margins.
                tvTitle.layoutParams = it
            }
            // Every chip gets an 8dp top margin and all but the first get an 8dp left margin, so
            // three tags read as chip, gap, chip, gap, chip.
            item.tags.mapIndexed { i, articleTag ->
                val tag = createTagView(articleTag, context)
                val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                if (i != 0) {
                    lp.leftMargin = dpToPx(8)
                }
                lp.topMargin = dpToPx(8)
                container.addView(tag, lp)
            }
        }

        private fun createTagView(tag: ArticleTag, context: Context): TextView {
            val textView = TextView(context)
            var backgroundColorValue = tag.background_color?.toColorSafe()
            var textColorValue = tag.text_color?.toColorSafe()
            var borderColorValue = tag.border_color?.toColorSafe()
            // Fall back to the default palette unless all three tag colors parse
            if (backgroundColorValue == null || textColorValue == null || borderColorValue == null) {
                backgroundColorValue = backgroundColor
                textColorValue = textColor
                borderColorValue = borderColor
            }
            textView.setTextColor(textColorValue)
            textView.text = tag.title
            val drawable = GradientDrawable()
            drawable.setColor(backgroundColorValue)
            drawable.cornerRadius = dpToPx(2).toFloat()
            // The stroke width of 1 is in raw pixels, while the 2dp corner radius is converted.
            drawable.setStroke(1, borderColorValue)
            textView.background = drawable
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11F)
            textView.gravity = Gravity.CENTER
            textView.setPadding(dpToPx(4), dpToPx(3), dpToPx(4), dpToPx(3))
            return textView
        }

        /**
         * Returns null instead of throwing when Color.parseColor rejects the string, so a
         * malformed tag color only switches that chip to the default palette.
         */
        fun String.toColorSafe(): Int? {
            return try {
                Color.parseColor(this)
            } catch (e: Exception) {
                null
            }
        }
    }
}
