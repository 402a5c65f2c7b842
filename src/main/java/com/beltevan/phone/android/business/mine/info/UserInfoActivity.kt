/*
 * Lets the logged-in user edit their nick, name, gender and birthday, and saves the changes to the
 * server. onCreate closes the screen when nobody is logged in. Otherwise initView wires the click
 * handlers and pre-fills the form from UserManager.currentUser. On Complete, submit checks each
 * field in order and stops at the first missing one with a toast. startUpdateInfo then sends a
 * copy of the current user with the new values through MineApi. If a result comes back, it saves
 * that result as JSON and closes the screen.
 */
package com.beltevan.phone.android.business.mine.info

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.ui.mine.MineApi
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.ymdhmsToYmd
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.ClickUtils
import app.toast.ToastManager
import app.net.ApiFactory
import common.kit.data.json.util.JsonUtils
import kotlinx.coroutines.launch

@Route(path = "/mine/userInfo")
class UserInfoActivity : BaseActivity() {
    /**
     * Each of these getters calls findViewById on every access, so they only work after
     * setContentView has run in onCreate.
     */
    private val ivBack get() = findViewById<ImageView>(R.id.ivBack)
    private val etNick get() = findViewById<EditText>(R.id.etNick)
    private val etName get() = findViewById<EditText>(R.id.etName)
    private val rgGender get() = findViewById<RadioGroup>(R.id.rgGender)
    private val etBirthdayName get() = findViewById<TextView>(R.id.etBirthdayName)
    private val btnComplete get() = findViewById<Button>(R.id.btnComplete)

    private fun initView() {
        ivBack.setOnClickListener {
            onBackPressed()
        }

        UserManager.currentUser?.let {
            fillForm(it)
        }

        etBirthdayName.setOnClickListener {
            showBirthdayPicker()
        }

        btnComplete.setOnClickListener {
            // If ClickUtils reports a fast click, the tap is dropped before any validation or
            // request starts.
            if (ClickUtils.isFastClick()) return@setOnClickListener
            submit()
        }
    }

    private fun submit() {
        // Trimming turns whitespace-only input such as "   " into an empty sequence, so it is
        // rejected like an empty field.
        val nickStr = etNick.text?.trim()
        if (nickStr.isNullOrEmpty()) {
            ToastManager.showToastText("昵称不能为空")
            return
        }
        val nameStr = etName.text?.trim()
        if (nameStr.isNullOrEmpty()) {
            ToastManager.showToastText("姓名不能为空")
            return
        }
        // Gender uses 1 for male and 2 for female, the same codes fillForm reads back. With no
        // button checked, the id matches neither branch and becomes null.
        val gender = when (rgGender.checkedRadioButtonId) {
            R.id.rbMale -> 1
            R.id.rbFemale -> 2
            else -> null
        }
        if (gender == null) {
            ToastManager.showToastText("未选择性别")
            return
        }
        // This text is filled only by fillForm or by the date picker's listener, so it stays empty
        // until one of them sets it.
        val birthdayStr = etBirthdayName.text?.trim()
        if (birthdayStr.isNullOrEmpty()) {
            ToastManager.showToastText("生日为空")
            return
        }
        startUpdateInfo(nickStr, nameStr, gender, birthdayStr)
    }

    private fun showBirthdayPicker() {
        val builder = DateSelecteDialog.Builder()
        builder.title = "修改个人出生日期"
        builder.isCancellable = false
        val dialog = builder.build()
        // The picked string is written straight into the birthday view, and submit sends that text
        // as is.
        dialog.listener = (object : DateSelecteDialog.DateSelectedListener {
            override fun onDateSelected(selectedStr: String) {
                etBirthdayName.text = selectedStr
            }
        })
        dialog.show(supportFragmentManager, null)
    }

    private fun startUpdateInfo(
        nick: CharSequence,
        name: CharSequence,
        gender: Int,
        birthday: CharSequence
    ) {
        lifecycleScope.launch {
            showLoading()
            val userEntity = UserManager.currentUser ?: return@launch
            val updatedUser =
                userEntity.copy(nick = nick.toString(), name = name.toString(), birthday = birthday.toString(), gender = gender)
            // Any exception from building the API or making the call is logged and becomes null.
            // The screen then stays open with no success toast.
            val result = try {
                ApiFactory.create(MineApi::class.java).updateMemberInfo(updatedUser).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            // hideLoading runs on both the success and the failure path, before the result is
            // checked.
            hideLoading()
            if (result != null) {
                ToastManager.showToastText("更新成功")
                // The server's returned entity is stored, not the locally built copy.
                UserManager.saveUser(JsonUtils.toJson(result))
                finish()
            }
        }
    }

    private fun fillForm(userEntity: UserEntity) {
        etNick.setText(userEntity.nick)
        etName.setText(userEntity.name)
        // Any gender other than 1 or 2 leaves the radio group as it is.
        when (userEntity.gender) {
            1 -> rgGender.check(R.id.rbMale)
            2 -> rgGender.check(R.id.rbFemale)
        }
        // A null birthday sets the text to null, which leaves the field empty and makes submit
        // reject it until a date is picked.
        etBirthdayName.text = userEntity.birthday?.let {
            it.ymdhmsToYmd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // Returning here means initView never runs, so no listener is set up without a logged-in
        // user.
        if (!UserManager.isLoggedIn()) {
            finish()
            return
        }
        initView()
    }
}
