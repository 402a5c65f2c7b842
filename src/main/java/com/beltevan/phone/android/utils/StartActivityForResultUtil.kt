/*
 * Launches an intent for a result through a temporary ResultCallbackFragment and hands the result
 * to a lambda instead of onActivityResult. The fragment removes itself after the caller's callback
 * has run.
 */
package com.beltevan.phone.android.utils

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import java.util.UUID

fun startActivityForResult(
    activity: FragmentActivity,
    intent: Intent?,
    requestCode: Int,
    callBack: (Int, Int, Intent?) -> Unit
) {
    val fragmentManager = activity.supportFragmentManager
    // A random tag for each call keeps concurrent requests from finding each other's fragment
    // during cleanup.
    val aFragmentTag = "ActivityResultCallbackFragment:${UUID.randomUUID()}"
    val fragmentResultCallback: (Int, Int, Intent?) -> Unit = { retCode, resCode, data ->
        callBack(retCode, resCode, data)
        //操作结束后清理
        val fragment = fragmentManager.findFragmentByTag(aFragmentTag)
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }
    val fragment = ResultCallbackFragment()
    fragment.setResultCallback(fragmentResultCallback)
    // Committed synchronously so the fragment is attached before startActivityForResult is called
    // on it, because a detached fragment cannot start an activity.
    fragmentManager.beginTransaction().add(fragment, aFragmentTag).commitNowAllowingStateLoss()
    fragment.startActivityForResult(intent, requestCode)
}
