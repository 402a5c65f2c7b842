/*
 * Helpers for showing HTML in a TextView or a WebView and for hiding or showing the soft keyboard
 * on an EditText. TextView content is turned into styled text by Html.fromHtml with an image
 * getter. WebView content is wrapped in a page whose viewport meta tag and img rule scale images
 * to the screen width.
 */
package com.beltevan.phone.android.ui.helper

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.beltevan.phone.android.utils.HtmlImageGetter

fun String.addHtmlHead(): String {
    return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>$this</body></html>"
}

private fun toSpanned(html: String, imageGetter: HtmlImageGetter): Spanned {
    // FROM_HTML_MODE_LEGACY is available only from API 24; earlier versions use the overload
    // without flags.
    if (Build.VERSION.SDK_INT >= 24) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
    }

    return Html.fromHtml(html, imageGetter, null)
}

fun TextView.setHtmlContent(htmlContent: String) {
    movementMethod = ScrollingMovementMethod.getInstance()
    movementMethod = LinkMovementMethod.getInstance()
    val imageGetter = HtmlImageGetter(context, this)
    text = toSpanned(htmlContent, imageGetter)
}

fun WebView.loadHtmlText(htmlContent: String) {
    val webSetting = settings
    webSetting.useWideViewPort = true
    loadDataWithBaseURL(null, htmlContent.addHtmlHead(), "text/html", "UTF-8", null)
}

fun EditText.hideSoftInputFromWindow() {
    clearFocus()
    // Hiding is posted so that it runs after the focus change has been handled.
    post {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(windowToken, 0)
    }
}

fun EditText.showSoftInput() {
    requestFocus()
    // The 200 ms delay gives the view time to take focus before the keyboard is requested.
    postDelayed({
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, 200)
}
