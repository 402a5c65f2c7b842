/*
 * Switches the main screen's bottom tabs by their labels and checks which tab fragment is shown
 * each time. It checks that returning to home reuses the same fragment and that each tab's
 * fragment stays findable by its tag. Last it delivers a new intent with selectIndex and checks
 * that the BBS tab is shown and selected.
 */
package com.beltevan.phone.android.business.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.ui.MainTabIndex
import com.beltevan.phone.android.business.main.ui.bbs.BbsFragment
import com.beltevan.phone.android.business.main.ui.course.CourseFragment
import com.beltevan.phone.android.business.main.ui.home.HomeFragment
import com.beltevan.phone.android.business.main.ui.mine.MineFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /**
     * Finds the label, climbs to the first clickable view (the label or an ancestor), clicks it
     * and gives the switch time to settle.
     */
    private fun MainActivity.tapTab(label: String) {
        val labels = ArrayList<View>()
        findViewById<BottomNavigationView>(R.id.navView).findViewsWithText(labels, label, View.FIND_VIEWS_WITH_TEXT)
        // FIND_VIEWS_WITH_TEXT matches by case-insensitive substring, so the exact-text and
        // isShown filters drop other matches such as a hidden copy of the label.
        var v: View? = labels.first { (it as TextView).text.toString() == label && it.isShown }
        while (v != null && !v.isClickable) v = v.parent as? View
        // Fails with a null error if no clickable view exists up the tree.
        v!!.performClick()
        host.waitFor(1500)
    }

    @Test
    fun tabLabelsSwitchTheShownFragmentAndANewIntentWithSelectIndexSwitchesTab() {
        val main = host.openMainScreen()
        // Dismisses the update prompt by its text.
        host.tap("忽略此版本")
        assertTrue(main.shownTab() is HomeFragment)
        val home = main.shownTab()
        main.tapTab("课程")
        assertTrue(main.shownTab() is CourseFragment)
        main.tapTab("讨论")
        assertTrue(main.shownTab() is BbsFragment)
        main.tapTab("我的")
        assertTrue(main.shownTab() is MineFragment)
        main.tapTab("首页")
        // the home fragment is attached again by its tag, not added a second time
        assertSame(home, main.shownTab())
        // Each MainTabIndex name is a fragment tag, so every visited tab's fragment stays in the
        // manager.
        assertTrue(MainTabIndex.values().all { main.supportFragmentManager.findFragmentByTag(it.name) != null })

        // Calls onNewIntent directly on the live activity, as a new start of the same instance
        // would.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
            main, Intent(main, MainActivity::class.java).putExtra("selectIndex", MainTabIndex.BBS.ordinal)
        )
        host.waitFor(300)
        assertTrue(main.shownTab() is BbsFragment)
        // The bottom bar's selected item must follow the switch as well.
        assertEquals(R.id.navigation_bbs, main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId)
    }
}
