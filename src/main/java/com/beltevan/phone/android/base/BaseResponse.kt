package com.beltevan.phone.android.base

import app.toast.ToastManager
import com.beltevan.phone.android.R
import java.io.Serializable

open class BaseResponse<T>() : Serializable {

    companion object {
        const val RESPONSE_CODE_SUCCESS = "success"
    }

    var code: String? = null
        private set
    var data: T? = null
        private set
    var hint: String? = null
        private set
    var message: String? = null
        private set

    /**
     * Only the exact string "success" counts, and a null code is a failure.
     */
    fun isSuccess() = code == RESPONSE_CODE_SUCCESS

    /**
     * On failure this shows the message (or, without one, the server error text) as a toast and
     * returns null.
     */
    fun getDataSafe(): T? {
        return if (isSuccess()){
            data
        }else{
            message?.let { ToastManager.showToastText(it) } ?: ToastManager.showToast(R.string.common_toast_server_error)
            null
        }
    }
}
