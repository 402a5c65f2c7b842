/*
 * Holds the state of the province and subject selection screen. applyInitSetting fills the lists
 * from a ProvinceSubjectResponse and shows the user's current values, or else the response
 * defaults. selectProvince and selectSubject record explicit picks in private fields that are kept
 * apart from the LiveData. For a guest, saveSelection or updateInfo writes a copied guest
 * UserEntity through UserManager and falls back to the defaults where the guest has none. For a
 * logged-in user, updateInfo sends the picked ids to the server through MineApi and saves the user
 * it returns. LiveData is written through value, so callers must be on the main thread.
 */
package com.beltevan.phone.android.business.select

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.beltevan.phone.android.application.base.ServerConfig
import com.beltevan.phone.android.business.main.ui.mine.MineApi
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.feature.user.UserManager
import kotlin.properties.Delegates
import app.net.ApiFactory
import common.kit.data.json.util.JsonUtils

class SelectProvinceSubjectViewModel : ViewModel() {

    val loading = MutableLiveData<Boolean>()
    val canSkip = MutableLiveData<Boolean>()

    val provinces = MutableLiveData<List<ProvinceEntity>>()
    val subjects = MutableLiveData<List<SubjectEntity>>()

    val selectedSubjectLive = MutableLiveData<SubjectEntity>()
    val defaultSubject = MutableLiveData<SubjectEntity>()

    val selectedProvinceLive = MutableLiveData<ProvinceEntity?>()
    val defaultProvince = MutableLiveData<ProvinceEntity?>()

    val submitEnabled = MutableLiveData<Boolean>()

    fun setSkip(isSkip: Boolean = false) {
    }

    fun setCanSkip(canSkip: Boolean) {
        this.canSkip.value = canSkip
    }

    /**
     * Delegates.notNull throws if this is read before applyInitSetting assigns it.
     */
    private var provinceSubjectResponse by Delegates.notNull<ProvinceSubjectResponse>()

    /**
     * Holds explicit picks only and stays null until selectProvince or selectSubject is called, so
     * a default that is only shown in the LiveData is not sent by updateUserInfo.
     */
    private var selectedProvince: ProvinceEntity? = null

    private var selectedSubject: SubjectEntity? = null

    private suspend fun updateUserInfo() {
        val user = UserManager.currentUser ?: return
        val newProvinceId = selectedProvince?.id
        val newSubjectId = selectedSubject?.id
        // If nothing was picked there is nothing to send; a field that was not picked keeps the
        // user's existing id.
        if (selectedProvince == null && selectedSubject == null) return
        val newUser = user.copy(
            province_id = newProvinceId ?: user.province_id,
            subject_id = newSubjectId ?: user.subject_id,
        )

        var updateUser: UserEntity? = null
        // 获取服务器数据
        try {
            loading.value = true
            val api = ApiFactory.create(MineApi::class.java, ServerConfig.BASE_API_URL)
            updateUser = api.updateMemberInfo(newUser).getDataSafe()
        } catch (e: Exception) {
            Logger.error("updateUserInfo fail e:${e.message}")
        }

        // This also runs after the catch, so loading clears on failure; a null result leaves the
        // stored user unchanged.
        loading.value = false
        if (updateUser != null) {
            UserManager.saveUser(JsonUtils.toJson(updateUser))
        }
    }

    private fun saveSelectionToUser() {
        val user = UserManager.guestUser ?: UserEntity()
        val hasProvince = user.getCurrentProvince() != null
        val hasSubject = user.getCurrentSubject() != null
        // Defaults are only used when the user has no current province/subject yet
        val newProvince = if (hasProvince) {
            selectedProvince
        } else {
            selectedProvince ?: defaultProvince.value
        }
        val newSubject = if (hasSubject) {
            selectedSubject
        } else {
            selectedSubject ?: defaultSubject.value
        }
        if (newProvince == null && newSubject == null) return

        val newProvinceId = newProvince?.id ?: user.province_id
        val newProvinceName = newProvince?.name ?: user.province
        val newSubjectId = newSubject?.id ?: user.subject_id
        val newSubjectName = newSubject?.title ?: user.subject

        val newUser = user.copy(
            province_id = newProvinceId,
            province = newProvinceName,
            subject_id = newSubjectId,
            subject = newSubjectName
        )

        UserManager.saveGuestUser(JsonUtils.toJson(newUser))
    }

    fun applyInitSetting(provinceSubjectResponse: ProvinceSubjectResponse) {
        this.provinceSubjectResponse = provinceSubjectResponse
        provinces.value = provinceSubjectResponse.areas
        subjects.value = provinceSubjectResponse.subjects

        // The shown selection prefers the user's current value over the server default, but
        // selectedSubject stays null until the user actually picks.
        selectedSubjectLive.value = UserManager.getCurrentSubject() ?: provinceSubjectResponse.default_subject

        selectedProvinceLive.value = UserManager.getCurrentProvince() ?: provinceSubjectResponse.default_area

        defaultSubject.value = provinceSubjectResponse.default_subject
        defaultProvince.value = provinceSubjectResponse.default_area
    }

    fun selectProvince(provinceEntity: ProvinceEntity) {
        selectedProvince = provinceEntity
        selectedProvinceLive.value = provinceEntity
    }

    fun selectSubject(subjectEntity: SubjectEntity) {
        selectedSubject = subjectEntity
        selectedSubjectLive.value = subjectEntity
    }

    fun saveSelection() {
        // A guest's pick is stored at once; a logged-in user's is sent to the server by finish().
        if (!UserManager.isLoggedIn()) {
            saveSelectionToUser()
        }
    }

    suspend fun updateInfo() {
        if (UserManager.isLoggedIn()) {
            updateUserInfo()
        } else {
            saveSelectionToUser()
        }
    }
}
