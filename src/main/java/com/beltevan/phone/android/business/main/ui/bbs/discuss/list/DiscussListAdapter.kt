/*
 * Shows each discussion post in an item_bbs_discuss row and lets a tap on the like count like or
 * unlike it. convert fills the row and sets the tap listener. onLikeClick sends the request in the
 * scope the owner passes in and changes the same entity that sits in the adapter's list. It then
 * redraws the count with updateLikeState, so the row matches the data without any notify call.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.list

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.business.main.ui.bbs.data.DiscussEntity
import com.beltevan.phone.android.ui.helper.ymdhmsToYmd
import com.beltevan.phone.android.utils.ClickUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Rows of the discussion list; a tap on the like count likes or unlikes the post in place.
 */
class DiscussListAdapter(
    private val coroutineScope: CoroutineScope,
    list: MutableList<DiscussEntity>
) : BaseQuickAdapter<DiscussEntity, BaseViewHolder>(R.layout.item_bbs_discuss, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: DiscussEntity) {
        holder.setText(R.id.tvUserName, item.member_info.nick)
        holder.setText(R.id.tvCreateTime, item.created_at.ymdhmsToYmd())
        holder.setText(R.id.tvContent, item.content)
        // The top tag is shown only when is_top is true.
        holder.setGone(R.id.tvTopTag, !item.is_top)
        holder.setText(R.id.tvCommentCount, item.show_comment_count.toString())
        val avatar = holder.getView<ImageView>(R.id.ivAvatar)
        Glide.with(avatar).load(item.member_info.avatar_url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.drawable.bbs_avatar_def)
            .into(avatar)
        val picture = holder.getView<ImageView>(R.id.ivPicture)
        // The picture view is hidden when pic_url is null or empty, and Glide loads only when
        // there is a URL. A recycled row with no picture therefore stays hidden instead of showing
        // the older image.
        holder.setGone(R.id.ivPicture, item.pic_url.isNullOrEmpty())
        if (!item.pic_url.isNullOrEmpty()) {
            Glide.with(picture).load(item.pic_url).into(picture)
        }
        val likeCount = holder.getView<TextView>(R.id.tvLikeCount)
        updateLikeState(likeCount, item)
        // The listener is replaced on every bind, so a tap acts on the item bound most recently.
        likeCount.setOnClickListener { onLikeClick(likeCount, item) }
    }

    /**
     * Repeated taps within ClickUtils' fast-click window are ignored. The flag and count change
     * only when the repository returns true. Example: is_liked false and count 4, giveLike
     * succeeds, so is_liked becomes true and the count 5. On false the view is redrawn with the
     * old state.
     */
    private fun onLikeClick(likeCount: TextView, item: DiscussEntity) {
        if (ClickUtils.isFastClick()) {
            return
        }
        coroutineScope.launch {
            val body = LikeBody(item.id, "post")
            if (!item.is_liked) {
                if (CoreRepository.giveLike(null, body)) {
                    item.is_liked = true
                    item.show_like_count++
                }
            } else {
                if (CoreRepository.cancelLike(null, body)) {
                    item.is_liked = false
                    item.show_like_count--
                }
            }
            updateLikeState(likeCount, item)
        }
    }

    /**
     * isSelected mirrors is_liked; how that looks is left to the view's own resources.
     */
    private fun updateLikeState(view: TextView, item: DiscussEntity) {
        view.text = item.show_like_count.toString()
        view.isSelected = item.is_liked
    }
}
