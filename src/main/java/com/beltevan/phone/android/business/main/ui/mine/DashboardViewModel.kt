/*
 * View model holding a private LiveData that is set to a fixed dashboard string when created.
 */
package com.beltevan.phone.android.business.main.ui.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {

    private val dashboardText: MutableLiveData<String> = MutableLiveData<String>().apply {
        setValue("This is dashboard Fragment")
    }
}
