/*
 * Form that adds a new address or edits one, sharing the activity-scoped AddressViewModel with the
 * address list. onViewCreated reads addressData once, sets the title and fills the fields when
 * editing. save requires all six text fields, builds an AddressEntity and posts it with
 * addAddress. On success it navigates up, and onDestroyView puts the list's title back.
 */
package com.beltevan.phone.android.business.mine.address.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.toast.ToastManager
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.business.mine.address.AddressViewModel
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

/**
 * Adds an address, or edits the one the list put into AddressViewModel (null = new).
 */
class AddAddressFragment : BaseFragment() {
    /**
     * Scoped to the activity, so the list page and this form see the same instance.
     */
    private val addressViewModel: AddressViewModel by activityViewModels()

    /**
     * requireView throws when the fragment has no view, so this only works while the form is
     * shown.
     */
    private fun field(id: Int) = requireView().findViewById<EditText>(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once: the save listener captures this value, so a later change to addressData does
        // not change which old entry is saved.
        val address = addressViewModel.addressData.value
        addressViewModel.setTitle(if (address == null) "新增地址" else "编辑地址")
        address?.let {
            field(R.id.etName).setText(it.name)
            field(R.id.etPhone).setText(it.phone)
            field(R.id.etProvince).setText(it.province)
            field(R.id.etCity).setText(it.city)
            field(R.id.etCounty).setText(it.county)
            field(R.id.etAddress).setText(it.address)
            view.findViewById<CheckBox>(R.id.cbDefault).isChecked = it.is_default
        }
        view.findViewById<TextView>(R.id.btnSave).setOnClickListener { save(address) }
    }

    private fun save(old: AddressEntity?) {
        // The order of this list fixes the indexes below: 0 name, 1 phone, 2 province, 3 city, 4
        // county, 5 address.
        val values = listOf(R.id.etName, R.id.etPhone, R.id.etProvince, R.id.etCity, R.id.etCounty, R.id.etAddress)
            .map { field(it).text.toString().trim() }
        // Trimming makes a whitespace-only entry empty, so it blocks saving as well.
        if (values.any { it.isEmpty() }) {
            ToastManager.showToastText("请填写完整的地址信息")
            return
        }
        // A new address sends null id and mem_id, while an edit sends the old entity's. The same
        // addAddress call is used for both.
        val entity = AddressEntity(
            province = values[2],
            city = values[3],
            county = values[4],
            address = values[5],
            name = values[0],
            phone = values[1],
            is_default = requireView().findViewById<CheckBox>(R.id.cbDefault).isChecked,
            mem_id = old?.mem_id,
            id = old?.id
        )
        lifecycleScope.launch {
            showLoading()
            // An exception counts as failure, like a false isSuccess. The user then stays on the
            // form and this code shows no toast.
            val success = try {
                MineRepository.mineService.addAddress(entity).isSuccess()
            } catch (e: Exception) {
                Logger.e("addAddress error e=" + e.message)
                false
            }
            hideLoading()
            if (success) {
                ToastManager.showToastText("保存成功")
                NavHostFragment.findNavController(this@AddAddressFragment).navigateUp()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs whenever the form's view is destroyed, saved or not.
        addressViewModel.setTitle("我的地址")
    }
}
