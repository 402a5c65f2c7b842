/*
 * Serves pages from a fixed list of title and fragment pairs: the count is the list size, and each
 * position maps to that pair's title and fragment.
 */
package com.beltevan.phone.android.business.main.ui.bbs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BbsPagerAdapter(
    fragmentManager: FragmentManager,
    private val fragments: List<Pair<String, Fragment>>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return fragments[position].first
    }

    /**
     * Returns the stored instance, so repeated calls for one position give the same fragment.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position].second
    }

}
