package com.beltevan.phone.android.support.share

import android.graphics.Bitmap

/** The picture of a share. */
class ShareImage(private val bitmap: Bitmap) {
    fun toBitmap(): Bitmap = bitmap
}
