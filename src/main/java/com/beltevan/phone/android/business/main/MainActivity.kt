/*
 * Hosts the bottom-navigation main screen, where each nav selection makes MainController swap a
 * fragment into fragmentContainer. The starting tab comes from the router-injected selectIndex, or
 * from a new intent's extra when the activity is already running. After setup, a coroutine checks
 * for an app update and fetches and shows a service popup only when that check returns false. Both
 * requests log and swallow exceptions, so a failed request just skips its dialog.
 */
package com.beltevan.phone.android.business.main

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.main.dialog.ServicePopupDialog
import com.beltevan.phone.android.business.main.ui.MainController
import com.beltevan.phone.android.business.main.ui.MainTabIndex
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.StatusBarUtils
import com.prinerel.platform.update.ApkInfo
import com.prinerel.platform.update.ApkUpdateApi
import kotlinx.coroutines.launch

@Route(path = "/main/main")
class MainActivity : BaseActivity() {

    private val mainController by lazy { MainController(this) }
    /**
     * Maps a MainTabIndex ordinal to its menu item id; any index outside the four enum values
     * falls back to home, so 4 or -1 both give navigation_home.
     */
    private val tabIndexToMenuId: (Int) -> Int = { tabIndex ->
        val size = MainTabIndex.values().size
        if (tabIndex >= 0 && size > tabIndex) {
            when (MainTabIndex.values()[tabIndex]) {
                MainTabIndex.HOME -> R.id.navigation_home
                MainTabIndex.COURSE -> R.id.navigation_course
                MainTabIndex.BBS -> R.id.navigation_bbs
                MainTabIndex.MINE -> R.id.navigation_mine
            }
        } else {
            R.id.navigation_home
        }
    }

    /**
     * ARouter.inject fills this from the route's extras by writing the field directly, which is
     * why it is a JvmField; it defaults to the home tab.
     */
    @JvmField
    @Autowired
    var selectIndex = MainTabIndex.HOME.ordinal

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before selectIndex is read below, or the default home tab would
        // always be used.
        ARouter.getInstance().inject(this)
        StatusBarUtils.run { setFullScreenStatusBarLightMode() }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.navView)
        /**
         * 去除BottomNavigationView中icon的颜色，让icon显示原有的颜色即可
         */
        navView.itemIconTintList = null
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.navView)
        // Every selection, including the programmatic ones below and in onNewIntent, reaches
        // MainController.switchTab here; ids outside the four tabs are accepted without switching.
        bottomNavigationView.setOnNavigationItemSelectedListener(
            object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                    val selectMainTabIndex = when (menuItem.itemId) {
                        R.id.navigation_home -> MainTabIndex.HOME
                        R.id.navigation_course -> MainTabIndex.COURSE
                        R.id.navigation_bbs -> MainTabIndex.BBS
                        R.id.navigation_mine -> MainTabIndex.MINE
                        else -> return true
                    }
                    mainController.switchTab(R.id.fragmentContainer, selectMainTabIndex)
                    return true
                }
            },
        )
        // Setting selectedItemId invokes the listener above, so this both highlights and loads the
        // starting tab.
        findViewById<BottomNavigationView>(R.id.navView).selectedItemId =
            tabIndexToMenuId(selectIndex)

        startRequestPopup()
    }

    private fun startRequestPopup() {
        // lifecycleScope ties both requests and their dialogs to this activity and cancels them
        // when it is destroyed.
        lifecycleScope.launch {
            // the service popup is only shown when no update dialog was shown
            if (checkVersion().not()) {
                checkServicePopup()
            }
        }
    }

    private suspend fun checkServicePopup() {
        // A thrown request is logged and becomes null, which skips the popup.
        val data = try {
            CoreRepository.coreService.getServicePopup().getDataSafe()
        } catch (e: Exception) {
            Logger.log("getDataSafe error e=${e.message}")
            null
        }
        data?.run {
            ServicePopupDialog.Builder().run {
                isCancellable = false
                imageUrl = pic_url
                // Inside the run blocks, this is the popup data and then the builder, so the
                // activity is named as this@MainActivity; confirm opens app_url before dismissing.
                confirmButtonClick = { dialog, _ ->
                    JumpManager.open(this@MainActivity, app_url)
                    dialog?.dismiss()
                }
                closeButtonClick = { dialog, _ ->
                    dialog?.dismiss()
                }
                build()
            }.show(supportFragmentManager, null)
        }
    }

    /**
     * Returns false when the request throws, returns no data, or reports no new version; otherwise
     * it returns the result of the force or optional update call.
     */
    private suspend fun checkVersion(): Boolean {
        val data = try {
            CoreRepository.coreService.checkUpdate().getDataSafe()
        } catch (e: Exception) {
            Logger.log("getDataSafe error e=${e.message}")
            null
        }
        data?.let {
            return when {
                it.has_new_version.not() -> false
                // A forced update takes precedence over the optional one; ApkInfo gets only the
                // version, url and update log, with empty strings in the other slots.
                it.is_forced -> ApkUpdateApi.showForceUpdate(
                    this@MainActivity,
                    ApkInfo(
                        it.new_version.version,
                        "",
                        it.new_version.url,
                        "",
                        it.new_version.update_log,
                        ""
                    )
                )
                else -> ApkUpdateApi.showOptionalUpdate(
                    this@MainActivity,
                    ApkInfo(
                        it.new_version.version,
                        "",
                        it.new_version.url,
                        "",
                        it.new_version.update_log,
                        ""
                    ),
                    false,
                )
            }
        }
        return false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // -1 marks a missing extra; any other value goes through tabIndexToMenuId, so an
        // out-of-range index selects home, and the listener then switches the fragment.
        val index = intent?.getIntExtra("selectIndex", -1)
        if (index != null && index != -1){
            val bottomNavigationView = findViewById<BottomNavigationView>(R.id.navView)
            bottomNavigationView.setSelectedItemId(tabIndexToMenuId(index))
        }
    }
}
