/*
 * Runs the launch screen. On first start it suspends on a privacy consent dialog, and once consent
 * is stored it waits two seconds, routes onward and finishes. The consent flag lives in the
 * default MMKV store, so later launches skip the dialog. The dialog's listener resumes the
 * suspended check on agreement. Disagree or close finish the activity instead, which cancels the
 * lifecycleScope coroutine waiting on the dialog. For a logged-in user, a token refresh starts in
 * the background during the hand-off.
 */
package com.beltevan.phone.android.business.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.beltevan.phone.android.R
import com.beltevan.phone.android.application.base.ServerConfig
import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.login.LoginApi
import com.beltevan.phone.android.business.login.LoginHelper
import com.beltevan.phone.android.business.login.LoginResponse
import com.beltevan.phone.android.business.main.MainNavigator
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.utils.StorageManager
import com.tencent.mmkv.MMKV
import app.net.ApiFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import androidx.fragment.app.DialogFragment

class SplashActivity : AppCompatActivity() {
    private val mmkv: MMKV by lazy { StorageManager.getOrCreate(this).getDefaultMMKV() }

    private fun refreshToken() {
        // GlobalScope is used instead of lifecycleScope because navigateToMain finishes the
        // activity right after starting this. Any failure is logged, and the stored login is left
        // unchanged.
        GlobalScope.launch(Dispatchers.IO) {
            var loginResponse: LoginResponse? = null
            try {
                val loginApi: LoginApi = ApiFactory.create(
                    LoginApi::class.java,
                    ServerConfig.BASE_API_URL
                )
                val res: BaseResponse<LoginResponse> = loginApi.loginByToken()
                loginResponse = res.getDataSafe()
            } catch (e: Exception) {
                Logger.log("refreshToken fail e:" + e.message)
            }

            loginResponse?.let {
                // Saving happens on the main thread, and only when the response carried data.
                withContext(Dispatchers.Main) { LoginHelper.saveLoginResponse(it) }
            }
        }
    }

    private fun navigateToMain() {
        if (UserManager.isLoggedIn()) {
            refreshToken()
        }
        MainNavigator.routeByLoginState(this)
        finish()
    }

    /**
     * Bridges dialog callbacks to the coroutine suspended in showPrivacyDialog. Only onAgree
     * resumes it.
     */
    class SplashPrivacyListener(
        private val continuation: kotlinx.coroutines.CancellableContinuation<Boolean>,
        private val activity: SplashActivity
    ) : PrivacyDialogFragment.PrivacyDialogFragmentListener {
        override fun onPrivacyPolicyClick() {
            JumpManager.open(activity, "https://api.app.example/school/core/html?key=app:privacy_policy")
        }

        override fun onUserAgreementClick() {
            JumpManager.open(activity, "https://api.app.example/school/core/html?key=app:use_agreement")
        }

        /**
         * The flag is not saved here, so the dialog shows again on the next launch.
         */
        override fun onDisagree(dialogFragment: DialogFragment) {
            activity.finish()
        }

        override fun onExit() {
            activity.finish()
        }

        override fun onAgree(dialogFragment: DialogFragment) {
            // The flag is persisted before resuming, so it is stored before navigation starts.
            activity.mmkv.putBoolean("has_user_agreed_user_privacy", true)
            continuation.resume(true)
        }
    }

    suspend fun checkPrivacyDialog(): Boolean {
        return if (mmkv.getBoolean("has_user_agreed_user_privacy", false)) {
            true
        } else {
            showPrivacyDialog()
        }
    }

    suspend fun showPrivacyDialog(): Boolean = suspendCancellableCoroutine { cont ->
        val dialog = PrivacyDialogFragment()
        dialog.setListener(SplashPrivacyListener(cont, this))
        try {
            // If show throws, the exception is rethrown from the suspended call instead of leaving
            // it waiting forever.
            dialog.show(supportFragmentManager, null)
        } catch (e: Exception) {
            cont.resumeWithException(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        lifecycleScope.launch {
            if (checkPrivacyDialog()) {
                // The splash stays visible for two seconds, including right after the user agrees.
                delay(2000L)
                navigateToMain()
            }
        }
    }
}
