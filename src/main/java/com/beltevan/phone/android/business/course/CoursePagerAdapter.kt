/*
 * Serves a fixed list of course pages to a ViewPager, taking each tab's title and fragment
 * straight from its CoursePageEntity by position.
 */
package com.beltevan.phone.android.business.course

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 详情ViewPagers
 */
class CoursePagerAdapter(fragmentManager: FragmentManager, private val pageEntities: List<CoursePageEntity>) :
    FragmentPagerAdapter(fragmentManager, 0) {
    override fun getCount() = pageEntities.size

    override fun getPageTitle(position: Int) = pageEntities[position].title

    /**
     * Returns the fragment already held in the entity instead of creating a new one.
     */
    override fun getItem(position: Int): Fragment = pageEntities[position].fragment
}
