/*
 * Status bar helpers for activities: a cached status bar height, a fully transparent bar that
 * content draws under, and a colored bar with light or dark icons plus removal of the action bar
 * shadow. The Activity extensions are members of the companion object, so callers need
 * StatusBarUtils.Companion in scope or must import them. Each styling call replaces
 * decorView.systemUiVisibility as a whole rather than adding to it, so the last call decides which
 * flags are set.
 */
package com.beltevan.phone.android.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

class StatusBarUtils {

    companion object {
        /**
         * The value -1 means the height has not been measured; only positive heights are ever
         * stored.
         */
        private var sCachedStatusBarHeight = -1

        fun getStatusBarHeight(): Int {
            if (sCachedStatusBarHeight > 0) {
                return sCachedStatusBarHeight
            }

            // The fallback is 25dp, for example 75px at density 3.0, used when the system
            // dimension is missing. Resources.getSystem() means no context is needed.
            var result = (25 * Resources.getSystem().displayMetrics.density).toInt()
            val id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
            if (id > 0) {
                result = Resources.getSystem().getDimensionPixelSize(id)
            }

            if (result > 0) {
                // A result of zero is not cached and is measured again on the next call.
                sCachedStatusBarHeight = result
            }

            return result
        }

        /**
         * FLAG_LIGHT_STATUS_BAR是23后才有的，所以6.0以下没有办法改变状态栏的颜色
         */
        fun Activity.setFullScreenStatusBarLightMode() {
            val sdkInt = Build.VERSION.SDK_INT
            // Light status bar icons need API 23, so older versions return without changing
            // anything.
            if (sdkInt < Build.VERSION_CODES.M) {
                return
            }

            setStatusBarFullTransparent()

            val decorView = window.decorView
            // This replaces the flags set by setStatusBarFullTransparent, so LAYOUT_STABLE from
            // that step is not kept. Content lays out under the transparent bar and the icons are
            // dark.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
        }

        fun Activity.setStatusBarColor(statusBarColor: Int, darkMode: Boolean)
        {
            setStatusBarColorAndStyle(this, statusBarColor, darkMode)
            // Always passes false, so the support action bar's elevation is set to 0 whenever that
            // action bar exists.
            hideActionBarShadow(this, false)
        }

        fun Activity.setStatusBarFullTransparent() {
            if (window == null) {
                return
            }

            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later the translucent flag is cleared so the window's own bar
                // color applies, and content is laid out behind the bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                val decorView = window.decorView
                val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                decorView.systemUiVisibility = option

                //21及以上
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT

            } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                // API 19 and 20 cannot set a bar color, so the translucent flag is the only way to
                // let content show through.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }

        private fun hideActionBarShadow(activity: Activity, skip: Boolean) {
            if (skip) {
                return
            }
            if (activity !is AppCompatActivity) {
                return
            }
            val sab = activity.supportActionBar
            if (sab != null) {
                sab.setElevation(0f)
            }
        }

        private fun setStatusBarColorAndStyle(activity: Activity, statusBarColor: Int, darkMode: Boolean) {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt < Build.VERSION_CODES.M) {//只能6.0以上修改
                return
            }

            if (activity.window == null) {
                return
            }

            activity.window.statusBarColor = statusBarColor
            // Either branch replaces all visibility flags, so a layout-fullscreen flag set earlier
            // is dropped.
            activity.window.decorView.systemUiVisibility = when {
                darkMode -> // Change the icon color of the status bar to light color
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                else -> View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // Change the icon color of the status bar to dark color
            }
        }
    }
}
