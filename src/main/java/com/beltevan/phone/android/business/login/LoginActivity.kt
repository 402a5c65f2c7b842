/*
 * Runs an SMS-code login screen in which two text watchers keep the get-code and login buttons in
 * step with the phone and code fields. The get-code button is also held off while a countdown job
 * runs. A successful code request starts that countdown, and the job's completion re-checks the
 * button. Logging in sends the phone and code, stores the response, routes onward and closes the
 * screen; network calls run in lifecycleScope coroutines between showLoading and hideLoading.
 * Views are looked up by id on each use, so initView must run after setContentView.
 */
package com.beltevan.phone.android.business.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.beltevan.phone.android.R
import com.beltevan.phone.android.application.base.AppEnvironment
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.MainNavigator
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.click
import com.beltevan.phone.android.utils.hideKeyboard
import com.beltevan.phone.android.utils.showKeyboard
import com.beltevan.phone.android.view.ClearEditText
import app.toast.ToastManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

@Route(path = "/main/login")
class LoginActivity : BaseActivity() {

    /**
     * Set by startCountDown and null before the first countdown; while it is active,
     * updateGetSmsButton keeps the get-code button disabled.
     */
    private var countDownJob: Job? = null

    // Emits the seconds left, from 59 down to 0, one per second
    val countDownFlow = flow<Int> {
        for (i in 59 downTo 0) {
            // The delay comes before each emit, so 59 arrives after one second and 0 after sixty.
            delay(1000)
            emit(i)
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvUserAgreement).setOnClickListener {
            JumpManager.open(
                this@LoginActivity,
                "https://api.app.example/school/core/html?key=app:use_agreement"
            )
        }

        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            JumpManager.open(
                this@LoginActivity,
                "https://api.app.example/school/core/html?key=app:privacy_policy"
            )
        }

        val phoneEt = findViewById<ClearEditText>(R.id.etPhoneNum)
        phoneEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Both buttons require a non-empty phone number, so phone edits re-check both.
                updateGetSmsButton()
                updateLoginButton()
            }
        })

        val codeEt = findViewById<ClearEditText>(R.id.etSmsOrPassword)
        codeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only the login button depends on the code field.
                updateLoginButton()
            }
        })

        val loginTv = findViewById<TextView>(R.id.tvLogin)
        loginTv.click {
            it.hideKeyboard()
            login()
        }

        val codeTv = findViewById<TextView>(R.id.tvGetSmsCode)
        // Starts disabled until the phone watcher sees text and calls updateGetSmsButton.
        codeTv.isEnabled = false
        findViewById<TextView>(R.id.tvGetSmsCode).click {
            getSmsCode()
        }
    }

    private fun updateGetSmsButton() {
        val codeTv = findViewById<TextView>(R.id.tvGetSmsCode)
        // A null job counts as not active, so before any countdown only the phone text decides.
        codeTv.isEnabled =
            countDownJob?.isActive != true && !findViewById<ClearEditText>(R.id.etPhoneNum).text.isNullOrEmpty()
    }

    private fun updateLoginButton() {
        val loginButton = findViewById<TextView>(R.id.tvLogin)
        loginButton.isEnabled =
            !findViewById<ClearEditText>(R.id.etSmsOrPassword).text.isNullOrEmpty() && !findViewById<ClearEditText>(
                R.id.etPhoneNum
            ).text.isNullOrEmpty()
    }

    private fun getSmsCode() {
        lifecycleScope.launch {
            val phoneNumber =
                findViewById<ClearEditText>(R.id.etPhoneNum).text?.toString()?.trim()
            // Whitespace-only input returns here before any loading is shown.
            if (phoneNumber.isNullOrEmpty()) {
                return@launch
            }
            showLoading()
            try {
                requestSmsCode(phoneNumber)
                hideLoading()
            } catch (t: Throwable) {
                Logger.error("getSmsCode fail t:${t.message}")
                hideLoading()
            }
        }
    }

    private fun login() {
        lifecycleScope.launch {
            val smsCode =
                findViewById<ClearEditText>(R.id.etSmsOrPassword).text?.toString()?.trim()
            if (smsCode.isNullOrEmpty()) {
                return@launch
            }
            val phoneNumber =
                findViewById<ClearEditText>(R.id.etPhoneNum).text?.toString()?.trim() ?: return@launch
            showLoading()
            try {
                val loginBySmsPara = LoginBySmsPara(phoneNumber, smsCode)
                val loginResponse =
                    LoginRepository.getLoginService().loginBySms(loginBySmsPara)
                        .getDataSafe()
                hideLoading()
                if (loginResponse != null) {
                    // The response is stored before routeByLoginState is called, and finish then
                    // closes this screen.
                    LoginHelper.saveLoginResponse(loginResponse)
                    MainNavigator.routeByLoginState(this@LoginActivity)
                    finish()
                } else {
                    ToastManager.showToastText("登录失败")
                }
            } catch (e: Exception) {
                Logger.error("login fai")
                hideLoading()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // initView needs the inflated layout, so it follows setContentView.
        initView()
    }

    private suspend fun requestSmsCode(phoneNumber: String) {
        val getSmsResponse = LoginRepository.getLoginService()
            .sendSms(getSmsPara = GetSmsPara(phoneNumber))
        // A null or unsuccessful response starts no countdown, and the button stays enabled.
        if (getSmsResponse?.isSuccess() == true) {
            startCountDown()
        }
        // Debug builds show the received code directly
        if (AppEnvironment.isDebug && getSmsResponse != null) {
            getSmsResponse.data?.sms_code?.let { smsCode ->
                ToastManager.showWithType("验证码：${smsCode}", 1)
            }
        }
        // Focus moves to the code field whether or not the request succeeded.
        val codeInput = findViewById<ClearEditText>(R.id.etSmsOrPassword)
        codeInput.requestFocus()
        codeInput.showKeyboard()
    }

    fun startCountDown() {
        val codeButton = findViewById<TextView>(R.id.tvGetSmsCode)
        // Disabled at once rather than at the first emission, which comes one second later.
        codeButton.isEnabled = false
        countDownJob = lifecycleScope.launch {
            countDownFlow.collect {
                // For example, 59 shows "重新获取(59)", and the final 0 shows "重新获取" with no number.
                codeButton.text = if (it == 0) {
                    "重新获取"
                } else {
                    "重新获取(${it})"
                }
            }
        }
        // Runs on normal end or cancellation and re-enables the button only if the phone field
        // still has text.
        countDownJob?.invokeOnCompletion {
            updateGetSmsButton()
        }
    }
}
