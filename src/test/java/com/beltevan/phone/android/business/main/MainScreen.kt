package com.beltevan.phone.android.business.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beltevan.phone.android.host.AppHost

/** Goes to the main screen as a first-time user does: launch, agree to the privacy terms, pick a province and a subject. */
fun AppHost.openMainScreen(): MainActivity {
    launch()
    tap("btnAgree")
    waitFor(2500)
    waitUntil { find("北京") != null }
    tap("北京")
    waitUntil { find("公务员") != null }
    tap("公务员")
    waitUntil { current is MainActivity }
    waitFor(500)
    return current as MainActivity
}

/** The tab fragment that the main screen shows (added in its container and not detached). */
fun MainActivity.shownTab(): Fragment? =
    supportFragmentManager.fragments.singleOrNull { it.id == com.beltevan.phone.android.R.id.fragmentContainer && !it.isDetached }

/** Whether the current screen (not one it covers) shows this text. */
fun AppHost.shows(text: String): Boolean {
    fun walk(v: View): Boolean = v.visibility == View.VISIBLE &&
        ((v as? TextView)?.text?.toString() == text ||
            (v is ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) }))
    return walk(current!!.window.decorView)
}
