/*
 * Holds state shared by the address screens of one activity: the action bar title, the address
 * handed to the editor, and whether picking an item returns it to the caller.
 */
package com.beltevan.phone.android.business.mine.address

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity

class AddressViewModel : ViewModel() {
    val titleData = MutableLiveData<String>()
    val addressData = MutableLiveData<AddressEntity>()

    var selectMode = false

    fun setAddress(addressEntity: AddressEntity?) {
        this.addressData.value = addressEntity
    }

    fun setTitle(title: String) {
        this.titleData.value = title
    }
}
