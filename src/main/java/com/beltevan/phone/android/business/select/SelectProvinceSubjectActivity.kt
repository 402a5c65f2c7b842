/*
 * Hosts the province and subject selection flow: ARouter fills the launch options, the ViewModel
 * gets the skip flag and the server's init settings, and a navigation graph shows the area or
 * target fragment. Loading and submit events from the ViewModel drive the spinner and the jump to
 * the main screen. Finishing saves the selection through the ViewModel, then uses the from code to
 * decide whether to open the main screen.
 */
package com.beltevan.phone.android.business.select

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.application.base.ServerConfig
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.feature.user.UserManager
import app.net.ApiFactory
import kotlinx.coroutines.launch

@Route(path = "/main/selectProvinceAndSubject")
class SelectProvinceSubjectActivity : BaseActivity() {
    private lateinit var selectProvinceSubjectViewModel: SelectProvinceSubjectViewModel
    @Autowired(name = "canSkip", required = false)
    @JvmField
    var canSkip = true
    @Autowired(name = "selectType", required = false)
    @JvmField
    var selectType: String? = "province"
    /**
     * Read only in finish: 1, 2 and 3 save the selection, and any other value finishes without
     * saving.
     */
    @Autowired(name = "from", required = false)
    @JvmField
    var from = 1
    private fun observeViewModel() {
        // Any emitted value navigates, whatever it holds.
        selectProvinceSubjectViewModel.submitEnabled.observe(this, Observer { navigateToMain() })
        // A null value hides the spinner, the same as false.
        selectProvinceSubjectViewModel.loading.observe(this, Observer { isShow: Boolean? ->
            if (isShow == true) {
                showLoading()
            } else {
                hideLoading()
            }
        })
    }

    private fun navigateToSelectTarget() {
        // Popping up to the area fragment inclusively removes it from the back stack, so Back does
        // not return to it.
        val navOptions = NavOptions.Builder()
                .setPopUpTo(R.id.selectAreaFragment, true)
                .build()
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        navController.navigate(R.id.selectTargetFragment, null, navOptions)
    }

    private fun requestData() {
        lifecycleScope.launch {
            showLoading()
            // Any exception becomes null, so a failed request leaves the ViewModel untouched and
            // still hides the spinner.
            val data = try {
                ApiFactory.create(InitSettingService::class.java, ServerConfig.BASE_API_URL).initSetting().getDataSafe()
            } catch (e: Exception) {
                null
            }
            if (data != null) {
                selectProvinceSubjectViewModel.applyInitSetting(data)
            }
            hideLoading()
        }
    }

    private fun navigateToMain() {
        ARouter.getInstance().build("/main/main").navigation(this)
    }

    override fun finish() {
        // Saves the selection first; the activity is only finished once that is done
        lifecycleScope.launch {
            // With from 1, the main screen opens only if the current user has both a province and
            // a subject set; 2 and 3 always open it.
            when (from) {
                1 -> {
                    selectProvinceSubjectViewModel.updateInfo()
                    if (UserManager.currentUser?.isSetProvinceAndSubject() == true) {
                        navigateToMain()
                    }
                }
                2 -> {
                    selectProvinceSubjectViewModel.updateInfo()
                    navigateToMain()
                }
                3 -> {
                    selectProvinceSubjectViewModel.updateInfo()
                    navigateToMain()
                }
                else -> {}
            }
            // Runs after the save, so every from value, known or not, ends here.
            super.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before the fields are read by setCanSkip and the selectType check.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_area_target)
        selectProvinceSubjectViewModel = ViewModelProvider(this).get(SelectProvinceSubjectViewModel::class.java)
        selectProvinceSubjectViewModel.setCanSkip(canSkip)
        // A null or "province" selectType stays on the graph's start destination.
        if (selectType == "subject") {
            navigateToSelectTarget()
        }
        requestData()
        observeViewModel()
    }

    companion object Launcher {
        /**
         * The extras use the same keys the injector reads, so these values replace the field
         * defaults.
         */
        fun launch(activity: Activity, canSkip: Boolean, selectType: String, from: Int) {
            ARouter.getInstance().build("/main/selectProvinceAndSubject")
                    .withBoolean("canSkip", canSkip)
                    .withString("selectType", selectType)
                    .withInt("from", from)
                    .navigation(activity)
        }
    }
}
