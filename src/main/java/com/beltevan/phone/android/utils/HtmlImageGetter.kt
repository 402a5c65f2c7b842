/*
 * Gives Html an empty LevelListDrawable for each image at once, then fills it when Glide has
 * loaded the picture. The Glide target adds the picture as level 1, scales it to fit the
 * TextView's width and re-sets the text so the view lays out again with the image.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Loads the pictures of HTML text with Glide and shows each one in the text once it has come. */
class HtmlImageGetter(private val context: Context, private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val holder = LevelListDrawable()
        if (source.isNullOrEmpty()) {
            return holder
        }
        Glide.with(context).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // For example, a 1080×720 picture in a 540-pixel-wide view gets width 540 and
                // height 720×540/1080 = 360. Before layout, a view width of 0 falls back to the
                // picture's own width.
                val width = minOf(resource.intrinsicWidth, textView.width.takeIf { it > 0 } ?: resource.intrinsicWidth)
                val height = if (resource.intrinsicWidth > 0) resource.intrinsicHeight * width / resource.intrinsicWidth else resource.intrinsicHeight
                holder.addLevel(1, 1, resource)
                holder.setBounds(0, 0, width, height)
                holder.level = 1
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        return holder
    }
}
