/*
 * A sealed base for shareable content, holding the title every kind has.
 */
package com.beltevan.phone.android.support.share

sealed class ShareMedia(val title: String)
