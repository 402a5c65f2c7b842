/*
 * Chooses the first screen by login state. A missing province is asked for first, then a missing
 * subject, through SelectProvinceSubjectActivity. Once both exist, the main route opens with no
 * transition animation. Logged-out users are checked against the province and subject stored
 * directly in UserManager, and logged-in users against those on currentUser.
 */
package com.beltevan.phone.android.business.main

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity
import com.beltevan.phone.android.feature.user.UserManager

/**
 * Main 导航入口
 */
object MainNavigator {
    private fun routeUnlogged(activity: Activity) {
        val noProvince = UserManager.getCurrentProvince() == null
        val noSubject = UserManager.getCurrentSubject() == null
        when {
            noProvince -> {
                // The logged-out path passes true and 2 here, while routeLogged passes false and 1
                // for the same screens.
                SelectProvinceSubjectActivity.launch(
                    activity,
                    true,
                    "province",
                    2
                )
            }
            noSubject -> {
                SelectProvinceSubjectActivity.launch(
                    activity,
                    true,
                    "subject",
                    2
                )
            }
            else -> {
                ARouter.getInstance()
                    .build("/main/main")
                    .withTransition(0, 0)
                    .navigation(activity)
            }
        }
    }

    private fun routeLogged(activity: Activity) {
        val user = UserManager.currentUser
        // A null currentUser makes both checks true, so a logged-in session without a stored user
        // goes to province selection.
        val noProvince = user?.getCurrentProvince() == null
        val noSubject = user?.getCurrentSubject() == null
        when {
            noProvince -> {
                SelectProvinceSubjectActivity.launch(
                    activity,
                    false,
                    "province",
                    1
                )
            }
            noSubject -> {
                SelectProvinceSubjectActivity.launch(
                    activity,
                    false,
                    "subject",
                    1
                )
            }
            else -> {
                ARouter.getInstance()
                    .build("/main/main")
                    .withTransition(0, 0)
                    .navigation(activity)
            }
        }
    }

    fun routeByLoginState(activity: Activity) {
        when {
            UserManager.isLoggedIn() -> routeLogged(activity)
            else -> routeUnlogged(activity)
        }
    }
}
