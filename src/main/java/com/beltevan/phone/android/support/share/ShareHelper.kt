/*
 * Sends share content to WeChat and builds the link and dialog used to get there. share maps a
 * WeChat platform to its scene and calls shareToWeChat. That builds the message with buildMessage,
 * attaches a launcher-icon thumbnail and hands the request to the API from WxApiManager.
 * buildShareUrl turns a content type and id into a web page link. showShareDialog replaces any
 * share dialog already shown with a new one that carries the two tap callbacks.
 */
package com.beltevan.phone.android.support.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.beltevan.phone.android.R
import com.beltevan.phone.android.application.WxApiManager
import com.beltevan.phone.android.utils.appendQueryParameters
import com.beltevan.phone.android.utils.bitmapToByteArray
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

object ShareHelper {

    /**
     * Width and height of the thumbnail in pixels.
     */
    private const val WX_THUMB_SIZE = 120

    fun share(context: Context, shareMedia: ShareMedia, socializePlatform: SocializePlatform) {
        when (socializePlatform) {
            SocializePlatform.SINA -> TODO()
            SocializePlatform.QZONE -> TODO()
            SocializePlatform.QQ -> TODO()
            // WEIXIN goes to a chat session and WEIXIN_CIRCLE to the Moments timeline.
            SocializePlatform.WEIXIN -> shareToWeChat(
                context, shareMedia, SendMessageToWX.Req.WXSceneSession
            )
            SocializePlatform.WEIXIN_CIRCLE -> shareToWeChat(
                context, shareMedia, SendMessageToWX.Req.WXSceneTimeline
            )
            SocializePlatform.DINGTALK -> TODO()
            SocializePlatform.UNKNOWN -> TODO()
        }
    }

    /**
     * Matching is exact and case-sensitive. "course" with id 7 gives the course detail page with
     * id=7, while "Course" falls through to the generic page, which gets from, type and id as
     * query parameters.
     */
    fun buildShareUrl(type: String, id: Int): String = when (type) {
        "course" -> "https://h5.shareapp.example/course/detail?id=$id"
        "article" -> "https://h5.shareapp.example/article/detail?id=$id"
        "video" -> "https://h5.shareapp.example/video/detail?id=$id"
        else -> {
            val appendQueryParameters =
                appendQueryParameters(
                    "https://h5.shareapp.example/app/share/detail",
                    mapOf(
                        "from" to "demo_app_android",
                        "type" to type,
                        "id" to id
                    )
                )
            appendQueryParameters
        }
    }

    fun showShareDialog(
        fragmentManager: FragmentManager,
        clickWeChatMoments: () -> Unit,
        clickWeChatFriend: () -> Unit
    ) {
        // The same tag is used in show below, so the next call finds this dialog.
        val fragment: Fragment? = fragmentManager.findFragmentByTag("shareDialog")
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Drop a dialog that is still attached before showing a new one.
        if (fragment != null) {
            transaction.remove(fragment)
        }
        val dialog = ShareDialog()
        dialog.onMomentsClick = clickWeChatMoments
        dialog.onFriendClick = clickWeChatFriend
        // show adds the dialog to this transaction and commits it, so the removal and the add
        // happen together.
        dialog.show(transaction, "shareDialog")
    }

    private fun shareToWeChat(context: Context, shareMedia: ShareMedia, scene: Int) {

        val message = buildMessage(shareMedia, context)
        val req = SendMessageToWX.Req().apply {
            // The current time in milliseconds serves as the request's transaction string.
            transaction = System.currentTimeMillis().toString()
            this.message = message
            this.scene = scene
        }
        // The thumbnail is always the launcher icon, whatever media is being shared.
        val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true)
        // A bitmap already at the thumbnail size comes back as itself, so it is kept.
        if (thumbBmp !== bitmap) bitmap.recycle()
        // The thumbnail is set after req is built, but req holds this same message object, so the
        // thumbnail is still sent.
        message.thumbData = thumbBmp.bitmapToByteArray(true)
        WxApiManager.getOrCreate(context).api.sendReq(req)
    }

    private fun buildMessage(shareMedia: ShareMedia, context: Context): WXMediaMessage {
        return WXMediaMessage().apply {
            title = shareMedia.title
            // Web pages carry a URL and a description; images carry only the image object and the
            // title.
            when (shareMedia) {
                is WebpageShareMedia -> {
                    mediaObject = WXWebpageObject().apply {
                        webpageUrl = shareMedia.url
                    }
                    description = shareMedia.desc
                }
                is ImageShareMedia -> {
                    mediaObject = buildImageObject(shareMedia, context)
                }
            }
        }
    }

    /**
     * The image object wraps the bitmap made from the media's image.
     */
    private fun buildImageObject(shareMedia: ImageShareMedia, context: Context): WXImageObject =
        WXImageObject(shareMedia.image.toBitmap())
}
