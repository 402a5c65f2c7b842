package com.beltevan.phone.android.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment(), LoadingController {

    private var loadingDialog: LoadingDialog? = null

    /**
     * Replaces the tracked dialog with a new instance on every call.
     */
    override fun showLoading() {
        val fragmentManager = p()
        loadingDialog?.G1()
        loadingDialog = LoadingDialog.getInstance()
        loadingDialog?.Q1(fragmentManager, null)
    }

    override fun hideLoading() {
        loadingDialog?.G1()
    }
}
