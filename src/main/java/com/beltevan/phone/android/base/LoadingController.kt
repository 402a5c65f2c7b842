package com.beltevan.phone.android.base

/** A screen that can show and hide the loading dialog while a request runs. */
interface LoadingController {
    fun showLoading()
    fun hideLoading()
}
