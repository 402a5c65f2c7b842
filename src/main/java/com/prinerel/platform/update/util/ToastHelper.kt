/*
 * Shows short toasts centered on screen, using the application context stored by init. init must
 * therefore run before any message is shown.
 */
package com.prinerel.platform.update.util

import android.content.Context
import android.view.Gravity
import android.widget.Toast

internal object ToastHelper {

    private var appContext: Context? = null

    private fun showToast(message: String?) {
        val mToast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT)
        mToast.setGravity(Gravity.CENTER, 0, 0)
        mToast.setText(message)
        mToast.show()
    }

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun showResourceMessage(resId: Int) {
        // Without init, appContext is null, so the toast text is null too.
        showToast(appContext?.getString(resId))
    }

    fun showMessage(msg: String) {
        showToast(msg)
    }
}
