/*
 * An empty ViewModel that declares no state and no methods.
 */
package com.beltevan.phone.android.business.main.ui.bbs

import androidx.lifecycle.ViewModel

class BbsViewModel : ViewModel() {

}
