package com.prinerel.platform.update.util

import android.content.Context
import android.view.Gravity
import android.widget.Toast

internal object ToastHelper {

    /**
     * Holds the application context, so no activity is kept alive. init must run before any toast,
     * or appContext is null.
     */
    private var appContext: Context? = null

    private fun showToast(s: String?) {
        val mToast = Toast.makeText(appContext, s, Toast.LENGTH_SHORT)
        // Centred instead of the default bottom position.
        mToast.setGravity(Gravity.CENTER, 0, 0)
        mToast.setText(s)
        mToast.show()
    }

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun showResourceMessage(i: Int) {
        showToast(appContext?.getString(i))
    }

    fun showMessage(msg: String) {
        showToast(msg)
    }
}
