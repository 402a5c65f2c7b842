/*
 * Web-page share content; ShareHelper sends its url and desc along with the title.
 */
package com.beltevan.phone.android.support.share

class WebpageShareMedia(
    val url: String,
    thumb: ShareImage?,
    title: String,
    val desc: String
) : ShareMedia(title)
