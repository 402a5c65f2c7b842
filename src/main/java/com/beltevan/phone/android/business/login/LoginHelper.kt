/*
 * Keeps actions behind login and saves a login result: ensureLoggedIn opens the login route or
 * runs the callback, and saveLoginResponse stores the token and the member info as JSON through
 * UserManager.
 */
package com.beltevan.phone.android.business.login

import common.kit.data.json.util.JsonUtils
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.application.MainApplication
import com.beltevan.phone.android.feature.user.UserManager

object LoginHelper {

    fun ensureLoggedIn(context: Context, alreadyLogin: () -> Unit) {
        if (!UserManager.isLoggedIn()) {
            ARouter.getInstance().build("/main/login").navigation(context)
        } else {
            alreadyLogin()
        }
    }

    fun saveLoginResponse(loginResponse: LoginResponse, keepOthers: Boolean = false) {
        UserManager.saveToken(loginResponse.token)
        //保存用户信息
        UserManager.saveUser(JsonUtils.toJson(loginResponse.mem_info))
        // Unless keepOthers is true, finishOthers is called on the app stack; this is skipped when
        // the stack is null.
        if (!keepOthers) {
            MainApplication.stack?.finishOthers()
        }
    }
}
