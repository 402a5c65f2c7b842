/*
 * Shows comments as rows with user name, text, round avatar, VIP badge, optional reply target and
 * a like counter, and lets the user toggle the like from the row. Binding reads the Comment
 * fields. A tap on the counter calls CoreRepository in the supplied coroutine scope, changes that
 * same Comment object only when the call succeeds, and then redraws the counter from it.
 * LoadMoreModule adds the adapter library's load-more support for paged lists.
 */
package com.beltevan.phone.android.business.course.appraise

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
import com.beltevan.phone.android.utils.ClickUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppraiseAdapter(private val coroutineScope:CoroutineScope,
                      list: MutableList<Comment>
) : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_student_appraise, list), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Comment) {
        val ivAvatar = holder.getView<ImageView>(R.id.ivAvatar)
        holder.setText(R.id.tvUserName, item.member_info.nick)
        holder.setText(R.id.tvAppraise, item.content)

        val tvLikeCount = holder.getView<TextView>(R.id.tvLikeCount)
        refreshLikeState(tvLikeCount, item)
        // The listener is set again on every bind because rows are reused, so it must capture the
        // item currently bound to the row.
        tvLikeCount.setOnClickListener {
            changeLikeState(tvLikeCount, item)
        }
        // The VIP badge is removed from layout for non-VIP members, while the reply views below
        // are only hidden.
        holder.setGone(R.id.ivVipIcon, !item.member_info.is_vip)
        holder.setVisible(R.id.tvReplyUserName, item.reply_member_info != null)
        holder.setVisible(R.id.ivReplyIcon, item.reply_member_info != null)
        // The reply name is written only when the comment answers another member.
        item.reply_member_info?.also { replyMember ->
            holder.setText(R.id.tvReplyUserName, replyMember.nick.toString())
        }
        Glide.with(ivAvatar)
            .load(item.member_info.avatar_url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.drawable.avatar_def)
            .into(ivAvatar)
    }

    private fun changeLikeState(v: TextView, item: Comment) {
        // When ClickUtils.isFastClick returns true, the tap does nothing, so rapid taps do not
        // each start a like request.
        if(ClickUtils.isFastClick()){
            return
        }
        coroutineScope.launch {
            val likeBody = LikeBody(item.id, product_type = "comment")
            // For example, an unliked comment with 5 likes becomes liked with 6 after giveLike
            // succeeds; if the call fails, it stays unliked at 5.
            if (!item.is_liked) {
                val isSuccess = CoreRepository.giveLike(null, likeBody)
                if (isSuccess) {
                    item.is_liked =  true
                    item.show_like_count ++
                }
            } else {
                val isSuccess = CoreRepository.cancelLike(null, likeBody)
                if (isSuccess) {
                    item.is_liked =  false
                    item.show_like_count --
                }
            }
            // This runs whether or not the call succeeded, so the counter shows the item's current
            // count and its selected state follows is_liked.
            refreshLikeState(v, item)
        }
    }

    private fun refreshLikeState(v: TextView, mComment: Comment) {
        v.text = mComment.show_like_count.toString()
        v.isSelected = mComment.is_liked
    }
}
