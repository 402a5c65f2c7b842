/*
 * Keeps the logged-in user, a guest user and the auth token in memory and mirrors them to an MMKV
 * store under the keys "me", "guest" and "token". init must run first because it binds the store
 * and reloads all three values. Before init, storage is null, so saves change only memory. Each
 * save parses the JSON, publishes through userLiveData, and writes the raw string only when
 * parsing succeeds; clearing writes an empty string. Subject and province lookups prefer the
 * current user and fall back to the guest.
 */
package com.beltevan.phone.android.feature.user

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import com.beltevan.phone.android.utils.StorageManager
import com.tencent.mmkv.MMKV
import common.kit.base.ext.number.isValidId
import kotlin.properties.Delegates

object UserManager {
    private var context: Context by Delegates.notNull()
    private val TAG = UserManager::class.simpleName
    var currentUser: UserEntity? = null
        private set
    var guestUser: UserEntity? = null
        private set
    var token: String? = null
        private set

    private var storage: MMKV? = null
    val userLiveData: MutableLiveData<UserEntity?> = MutableLiveData()

    fun init(context: Context) {
        this.context = context
        storage = StorageManager.getOrCreate(context).getMMKV("user_prefs_me")
        loadCurrentUser()
        loadGuestUser()
        loadToken()
    }

    private fun loadGuestUser(){
        val userStr = storage?.getString("guest", null)
        // Cleared entries are stored as empty strings, so a blank value is treated as absent.
        if (userStr == null || userStr.isBlank()) {
            return
        }
        updateGuestUser(userStr)
    }

    private fun loadToken() {
        token = storage?.getString("token", null)
    }

    private fun loadCurrentUser() {
        var userStr = storage?.getString("me", null)
        if (userStr == null || userStr.isBlank()) {
            return
        }
        updateUser(userStr)
    }


    private fun updateGuestUser(userInfoStr: String): Boolean {
        try {
            guestUser = Gson().fromJson(userInfoStr, UserEntity::class.java)
            // This publishes currentUser rather than the guest, so after a guest change observers
            // receive the logged-in user, which may be null.
            userLiveData.value = currentUser
            return true
        } catch (e: Exception) {
            Log.e(TAG, "updateUserEntity error $e")
        }
        return false
    }

    private fun updateUser(userInfoStr: String): Boolean {
        try {
            currentUser = Gson().fromJson(userInfoStr, UserEntity::class.java)
            userLiveData.value = currentUser
            // require throws for an invalid id, and the catch turns that into a false result, so
            // saveUser does not persist the string; malformed JSON takes the same path.
            require(currentUser?.id.isValidId)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "updateUserEntity error $e")
        }
        return false
    }

    fun saveGuestUser(userInfoStr: String?) {
        if (userInfoStr == null || userInfoStr.isEmpty()) {
            guestUser = null
            userLiveData.value = currentUser
            storage?.edit()?.putString("guest", "")?.apply()
            return
        }
        val suc = updateGuestUser(userInfoStr)
        if (suc) {
            storage?.edit()?.putString("guest", userInfoStr)?.apply()
        }
    }

    fun saveUser(userInfoStr: String?) {
        if (userInfoStr == null || userInfoStr.isEmpty()) {
            currentUser = null
            userLiveData.value = currentUser
            storage?.edit()?.putString("me", "")?.apply()
            return
        }
        val suc = updateUser(userInfoStr)
        if (suc) {
            storage?.edit()?.putString("me", userInfoStr)?.apply()
        }
    }

    fun saveToken(token: String?) {
        this.token = token
        // The field is assigned before this check, so null or empty clears the in-memory token as
        // well as the stored one.
        if (token == null || token.isEmpty()) {
            storage?.edit()?.putString("token", "")?.apply()
            return
        }
        storage?.edit()?.putString("token", token)?.apply()
    }

    fun logout() {
        saveToken(null)
        saveUser(null)
    }

    fun isLoggedIn(): Boolean {
        // Both a valid user id and a non-empty token are required; a user without a token counts
        // as logged out.
        return currentUser?.id.isValidId && !token.isNullOrEmpty()
    }

    fun getCurrentSubject(): SubjectEntity? {
        return currentUser?.getCurrentSubject() ?: guestUser?.getCurrentSubject()
    }

    fun getCurrentProvince(): ProvinceEntity? {
        return currentUser?.getCurrentProvince() ?: guestUser?.getCurrentProvince()
    }

}
