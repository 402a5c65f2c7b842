/*
 * Binds discussion comments into list rows showing the author, content, date, VIP badge, optional
 * reply target and a like counter, and supports paging through LoadMoreModule. Each bind draws the
 * like state from the Comment itself. A tap on the counter launches a coroutine in the supplied
 * scope that asks CoreRepository to like or unlike the comment. On success that same Comment
 * object is changed and the counter is redrawn, so the list's Comment objects are the state shared
 * between rows and requests.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.detial

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.ui.helper.ymdhmsToYmd
import com.beltevan.phone.android.utils.ClickUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DiscussCommentAdapter(
        private val coroutineScope: CoroutineScope,
        list: MutableList<Comment>
) : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_bbs_discuss_comment, list),
        LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Comment) {
        val avatar = holder.getView<ImageView>(R.id.ivAvatar)
        holder.setText(R.id.tvUserName, item.member_info.nick)
        holder.setText(R.id.tvContent, item.content)
        holder.setText(R.id.tvCreateTime, item.created_at?.ymdhmsToYmd())
        // setGone hides the badge when the member is not VIP, while the reply views below use
        // setVisible, which keeps their space when hidden.
        holder.setGone(R.id.ivVipIcon, !item.member_info.is_vip)
        holder.setVisible(R.id.tvReplyUserName,item.reply_member_info!=null)
        holder.setVisible(R.id.ivReplyIcon,item.reply_member_info!=null)
        item.reply_member_info?.let{
            holder.setText(R.id.tvReplyUserName,it.nick.toString())
        }
        val likeCountTextView = holder.getView<TextView>(R.id.tvLikeCount)
        updateLikeState(likeCountTextView, item)
        // The listener is set again on every bind, so a recycled row always acts on the Comment it
        // currently shows.
        likeCountTextView.setOnClickListener{
            onLikeClick(likeCountTextView, item)
        }
        Glide.with(avatar).load(item.member_info.avatar_url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(avatar)
    }

    private fun onLikeClick(likeCount: TextView, item: Comment) {
        // Taps that ClickUtils judges too quick are dropped, which limits overlapping like
        // requests for one comment.
        if (ClickUtils.isFastClick()) {
            return
        }
        coroutineScope.launch {
            var request:LikeBody= LikeBody(item.id,"comment")
            // The current is_liked picks the call: false sends giveLike and true sends cancelLike;
            // e.g. a liked comment with count 5 becomes unliked with 4 only when cancelLike
            // returns true.
            if(!item.is_liked) {
                val result= CoreRepository.giveLike(null, request)
                if(result){
                    item.is_liked=true
                    item.show_like_count++
                }
            }else{
                val result= CoreRepository.cancelLike(null, request)
                if(result){
                    item.is_liked=false
                    item.show_like_count--
                }
            }
            // Runs whatever the result, so a failed call just redraws the unchanged state on the
            // TextView captured at click time.
            updateLikeState(likeCount,item)
        }
    }

    private fun updateLikeState(view: TextView, comment: Comment) {
        view.text = comment.show_like_count.toString()
        view.isSelected = comment.is_liked
    }
}
