/*
 * Fragment base that shows a loading dialog in its child fragment manager, dismissing any earlier
 * one first. hideLoading dismisses the last one shown.
 */
package com.beltevan.phone.android.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment(), LoadingController {

    private var loadingDialog: LoadingDialog? = null

    override fun showLoading() {
        val fragmentManager = childFragmentManager
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog.getInstance()
        loadingDialog?.show(fragmentManager, null)
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
