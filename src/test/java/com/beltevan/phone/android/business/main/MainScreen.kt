package com.beltevan.phone.android.business.main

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
