/*
 * Feeds a fixed list of VipCardIntroFragment pages to a view pager: the page count is the list
 * size, and each position returns that fragment and its title.
 */
package com.beltevan.phone.android.business.pay.vip.intro.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.beltevan.phone.android.business.pay.vip.intro.VipCardIntroFragment

class VipIntroPagerAdapter(fm: FragmentManager, private val list: List<VipCardIntroFragment>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = list[position]

    override fun getCount(): Int = list.size

    override fun getPageTitle(position: Int): CharSequence? = list[position].title
}
