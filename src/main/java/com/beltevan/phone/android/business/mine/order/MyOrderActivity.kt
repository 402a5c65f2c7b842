/*
 * Shows the user's orders as three tabbed pages (bought, paying, refound) in a ViewPager, each
 * page backed by a MyOrderFragment. ARouter injects the "from" and "type" extras, then the content
 * view is set and the tabs are bound to the pager. The "type" value picks which tab is selected
 * first. When the screen was opened from "paySuccess", pressing back also routes to the main
 * screen's MINE tab.
 */
package com.beltevan.phone.android.business.mine.order

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.ui.MainTabIndex

@Route(path = "/main/myOrder")
class MyOrderActivity : BaseActivity() {
    @JvmField
    @Autowired(name = "from")
    var sourcePage: String? = null

    /**
     * Compared with each page's type to choose the starting tab; a value matching no page falls
     * back to the first tab.
     */
    @JvmField
    @Autowired(name = "type")
    var orderType: String? = "bought"
    /**
     * Lazy, so getString runs only once the activity is created, and each fragment is built once
     * and then handed to the pager adapter. The type keys must equal the page types that
     * MyOrderFragment and MyOrderAdapter compare against.
     */
    private val fragmentList: List<MyOrderPageEntity> by lazy {
        listOf(
            MyOrderPageEntity(
                "bought",
                getString(R.string.my_order_purchased),
                MyOrderFragment.newInstance("bought")
            ),
            MyOrderPageEntity(
                "paying",
                getString(R.string.my_order_un_pay),
                MyOrderFragment.newInstance("paying")
            ),
            MyOrderPageEntity(
                "refound",
                getString(R.string.my_order_refunded),
                MyOrderFragment.newInstance("refound")
            )
        )
    }

    private val pageEntities: List<MyOrderPageEntity>
        get() = fragmentList

    // Tab of the requested order type, or the first tab when no page matches.
    private val initialTabIndex: Int
        get() {
            var index = -1
            // Example: "paying" stops the loop at index 1, while an unknown type leaves index at
            // -1, which becomes 0.
            for ((i, entity) in pageEntities.withIndex()) {
                if (entity.type == orderType) {
                    index = i
                    break
                }
            }
            return if (index != -1) index else 0
        }

    override fun onBackPressed() {
        if (sourcePage == "paySuccess") {
            // Issued before super.onBackPressed, so the main screen is requested while this
            // activity still finishes normally.
            ARouter
                .getInstance()
                .build("/main/main")
                .withInt("selectIndex", MainTabIndex.MINE.ordinal)
                .navigation(this)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before anything reads sourcePage or orderType, and above all before initialTabIndex
        // at the end of onCreate.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        val vpContent = findViewById<ViewPager>(R.id.viewPager)
        vpContent.adapter =
            MyOrderPagerAdapter(supportFragmentManager, pageEntities)
        val tlTab = findViewById<TabLayout>(R.id.tabLayout)
        // Tabs are created from the adapter's page titles, so they exist only after the adapter is
        // set above.
        tlTab.setupWithViewPager(vpContent)
        // Safe call, because getTabAt returns null for an index with no tab.
        tlTab.getTabAt(initialTabIndex)?.select()
    }
}
