package com.beltevan.phone.android.business.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beltevan.phone.android.host.AppHost

/** Goes to the main screen as a first-time user does: launch, agree to the privacy terms, pick a province and a subject. */
fun AppHost.openMainScreen(province: String = "北京", subject: String = "公务员"): MainActivity {
    launch()
    tap("btnAgree")
    waitFor(2500)
    waitUntil { find(province) != null }
    tap(province)
    waitUntil { find(subject) != null }
    tap(subject)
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

/** Logs in from the Mine tab's avatar with the code that the stub server sent by SMS; back on the main screen. */
fun AppHost.logIn(phone: String) {
    tap("navigation_mine"); waitFor(1000)
    tap("ivHeadIcon"); waitFor(500)
    type("etPhoneNum", phone)
    tap("tvGetSmsCode"); waitFor(1000)
    type("etSmsOrPassword", server.store().smsCode(phone)!!)
    tap("tvLogin")
    org.junit.Assert.assertTrue(screen(), waitUntil { current is MainActivity })
    waitFor(1000)
}

/** A picture file of the user's own, as the system's chooser offers it: width x height, one colour. */
fun pictureFile(name: String, width: Int, height: Int): java.io.File {
    val file = java.io.File(org.robolectric.RuntimeEnvironment.getTempDirectory().createIfNotExists("pictures").toFile(), name)
    val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(android.graphics.Color.rgb(200, 60, 60))
    file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** A guest's start: privacy agreed, the picker skipped, the update passed by. */
fun AppHost.openAsGuest() {
    launch()
    tap("btnAgree"); waitFor(3000)
    tap("tvSkip")
    org.junit.Assert.assertTrue(waitUntil(5000) { current is MainActivity })
    tap("btnIgnore")
}

/** A guest's way to a course: the course tab's stage and the course. */
fun AppHost.openCourseAsGuest(stage: String, title: String): com.beltevan.phone.android.business.course.CourseDetailActivity {
    openAsGuest()
    tap("navigation_course"); waitFor(1500)
    tap(stage); waitFor(1000)
    tap(title)
    org.junit.Assert.assertTrue(waitUntil(3000) { current is com.beltevan.phone.android.business.course.CourseDetailActivity })
    waitFor(1500)
    return current as com.beltevan.phone.android.business.course.CourseDetailActivity
}
