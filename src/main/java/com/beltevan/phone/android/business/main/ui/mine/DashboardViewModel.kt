package com.beltevan.phone.android.business.main.ui.mine

import androidx.lifecycle.b0
import androidx.lifecycle.u

class DashboardViewModel : b0() {

    /**
     * The text is set once, when the view model is created.
     */
    private val dashboardText: u<String> = u<String>().apply {
        m("This is dashboard Fragment")
    }
}
