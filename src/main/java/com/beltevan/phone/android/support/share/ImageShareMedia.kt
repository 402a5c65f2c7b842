package com.beltevan.phone.android.support.share

/** An image share: the picture is sent as a WeChat image message. */
class ImageShareMedia(
    val image: ShareImage,
    title: String
) : ShareMedia(title)
