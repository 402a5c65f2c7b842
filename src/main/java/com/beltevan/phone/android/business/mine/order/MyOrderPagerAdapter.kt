/*
 * Serves a fixed page list to a ViewPager, taking the count, tab titles and fragments from
 * entities by position.
 */
package com.beltevan.phone.android.business.mine.order

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyOrderPagerAdapter(
    fragmentManager: FragmentManager,
    private val entities: List<MyOrderPageEntity>
) : FragmentPagerAdapter(
    fragmentManager,
    0
) {
    override fun getCount() = entities.size

    override fun getPageTitle(position: Int) = entities[position].title

    /**
     * Returns the stored fragment instance instead of creating a new one.
     */
    override fun getItem(position: Int) = entities[position].fragment
}
