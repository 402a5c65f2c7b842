/*
 * ViewModel for the home screen, with no state or behaviour.
 */
package com.beltevan.phone.android.business.main.ui.home

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

}
