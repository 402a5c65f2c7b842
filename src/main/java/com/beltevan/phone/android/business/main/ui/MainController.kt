/*
 * Switches the main screen between one fragment per MainTabIndex, reusing each fragment once it
 * exists. Each fragment is tagged with its tab's name, and switchTab looks up both the current and
 * the target fragment by tag. The outgoing fragment is detached and the target is attached, or
 * added and committed at once if it does not exist yet.
 */
package com.beltevan.phone.android.business.main.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.ui.bbs.BbsFragment
import com.beltevan.phone.android.business.main.ui.course.CourseFragment
import com.beltevan.phone.android.business.main.ui.home.HomeFragment
import com.beltevan.phone.android.business.main.ui.mine.MineFragment

class MainController(activity: MainActivity) {

    /**
     * Lazy so the activity's fragment manager is first read when a tab is switched, not while the
     * controller is being constructed.
     */
    private val fragmentManager: FragmentManager by lazy { activity.supportFragmentManager }
    /**
     * Starts as HOME, so the first switchTab detaches a HOME-tagged fragment if one exists, then
     * shows the requested tab.
     */
    private var currentTab =  MainTabIndex.HOME

    private fun createFragment(tab: MainTabIndex): Fragment {
        return when(tab) {
            MainTabIndex.HOME -> HomeFragment()
            MainTabIndex.COURSE -> CourseFragment()
            MainTabIndex.BBS -> BbsFragment()
            MainTabIndex.MINE -> MineFragment()
        }
    }

    private fun addFragment(containerId: Int, tab: MainTabIndex) {
        val fragment = createFragment(tab)
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.add(containerId, fragment, tab.name)
        // commitNow runs synchronously, so the new tag can be found by findFragmentByTag
        // immediately after this returns.
        transaction.commitNowAllowingStateLoss()
    }

    private fun detachFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.detach(fragment)
        // This commit is queued rather than run at once, while addFragment commits immediately.
        transaction.commitAllowingStateLoss()
    }

    private fun attachFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.attach(fragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Example: from HOME to COURSE the first time, HOME is detached, no COURSE tag is found, and a
     * CourseFragment is added. Going back to HOME detaches COURSE and reattaches the existing
     * HomeFragment. Picking the current tab queues a detach and then an attach of the same
     * fragment.
     */
    fun switchTab(containerId: Int, tab: MainTabIndex) {
        val currentFragment = fragmentManager.findFragmentByTag(currentTab.name)
        currentFragment?.let {
            detachFragment(currentFragment)
        }

        //reuse the tab's fragment, or add a new one
        currentTab = tab
        // This looks up the target by its tag; a miss falls through to addFragment below.
        val newFragment = fragmentManager.findFragmentByTag(tab.name)
        newFragment?.let {
            attachFragment(newFragment)
        } ?: addFragment(containerId, tab)
    }
}
