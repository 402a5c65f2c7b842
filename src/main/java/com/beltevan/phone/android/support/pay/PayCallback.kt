package com.beltevan.phone.android.support.pay

/** What a payment tells its caller: started, then paid, cancelled or failed. */
interface PayCallback<T> {
    fun onStart()
    fun onSuccess(result: T)
    fun onCancel(message: String)
    fun onFailure(e: Exception)
}
