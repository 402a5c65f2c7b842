/*
 * Shows three titled child pages in a swipeable pager with tabs. When the view is created, a pager
 * adapter is built over the title and fragment list using the child fragment manager. The tab
 * layout is then bound to the pager, so its tabs take the adapter's titles. Views come from an id
 * cache that is filled on demand and emptied in onDestroyView.
 */
package com.beltevan.phone.android.business.main.ui.bbs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.bbs.discuss.list.DiscussListFragment
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationFragment
import com.beltevan.phone.android.business.main.ui.bbs.selection.SelectionFragment

class BbsFragment : BaseFragment() {

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Built on first access, in onViewCreated, where the fragment is attached as getString
     * requires. The three child fragments are then kept for this fragment's lifetime, across view
     * recreation.
     */
    private val fragmentList: List<Pair<String, Fragment>> by lazy {
        listOf(
            getString(R.string.bbd_information) to InformationFragment(),
            getString(R.string.bbd_discuss) to DiscussListFragment(),
            getString(R.string.bbd_selection) to SelectionFragment()
        )
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns null when the fragment has no view. A missing id stores null, and since null counts
     * as a miss, that id is searched again on the next call.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val cache = viewCache!!
        var view = cache[id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            cache[id] = view
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = findCachedViewById(R.id.viewPager) as ViewPager
        viewPager.adapter = BbsPagerAdapter(childFragmentManager, fragmentList)
        (findCachedViewById(R.id.tabLayout) as TabLayout).setupWithViewPager(findCachedViewById(R.id.viewPager) as ViewPager?)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mViewModel = ViewModelProvider(this).get(BbsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bbs_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so that a recreated view is not served views from the old hierarchy.
        clearViewCache()
    }

}
