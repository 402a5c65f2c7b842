/*
 * Hosts the address screens. ARouter fills pageType from the launch extras, and the activity then
 * creates the shared AddressViewModel. It switches the model into select mode when pageType is
 * "select", and mirrors the model's title LiveData into the action bar.
 */
package com.beltevan.phone.android.business.mine.address

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity

@Route(path = "/main/address")
class AddressActivity : BaseActivity() {
    @Autowired
    @JvmField
    var pageType: String? = "manage"

    private lateinit var addressViewModel: AddressViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before pageType is read below; without an extra, pageType keeps
        // "manage".
        ARouter.getInstance()
            .inject(this /* activity */)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)

        addressViewModel = ViewModelProvider(this).get(AddressViewModel::class.java)
        addressViewModel.selectMode = pageType == "select"

        addressViewModel.titleData.observe(this, Observer {
            supportActionBar?.setTitle(it)
        })
    }
}
