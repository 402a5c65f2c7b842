/*
 * Hides or shows the soft keyboard for a view through InputMethodManager; both do nothing when the
 * service is not available.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 *  隐藏软件键盘
 */
fun View.hideKeyboard() {
    // Hiding uses the view's window token, so it has an effect only while the view is attached to
    // a window.
    val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 *  显示软件键盘
 */
fun View.showKeyboard() {
    val inputManager: InputMethodManager? =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputManager?.showSoftInput(this, InputMethodManager.SHOW_FORCED)
    inputManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}
