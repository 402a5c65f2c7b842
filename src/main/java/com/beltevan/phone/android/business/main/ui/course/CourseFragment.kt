/*
 * Shows the course tab: once the view exists it wires the search icon and launches a coroutine
 * that fetches the course page through CoursePageService. On success each returned category
 * becomes one CourseSubFragment page in a ViewPager tied to the TabLayout, with the video category
 * selected. On failure the error is logged and no tabs are bound. bindCategories touches the view,
 * which the request's view lifecycle scope keeps alive while it runs.
 */
package com.beltevan.phone.android.business.main.ui.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.main.ui.bbs.BbsPagerAdapter
import com.beltevan.phone.android.business.main.ui.course.sub.CourseSubFragment
import com.beltevan.phone.android.common.log.Logger
import app.net.ApiFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class CourseFragment : BaseFragment() {

    private val courseService : CoursePageService by lazy { ApiFactory.create(CoursePageService::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewModel = ViewModelProvider(this).get(CourseViewModel::class.java)
        return inflater.inflate(R.layout.main_tab_fragment_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            // Opens the search route with the product type "course" as a serializable extra.
            ARouter.getInstance().build("/main/search").withSerializable("productType", "course").navigation(requireContext())
        }
        requestData()
    }

    private fun bindCategories(coursePageEntity: CoursePageEntity) {
        // the video category is the tab shown first
        var select = 0
        val fragments = coursePageEntity.categorys.mapIndexed { index, category ->
            if (category.isVideo()) {
                // If several categories are video the last one wins; with none, select stays 0 and
                // the first tab shows, e.g. [follow, video, subject] gives select 1.
                select = index
            }
            val fragment = CourseSubFragment.newInstance(category)
            // Each page is a title-to-fragment pair, so tab order follows the server's category
            // order.
            category.title to fragment }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter =
            BbsPagerAdapter(childFragmentManager, fragments)
        // A limit equal to the page count keeps every page alive once created, so switching tabs
        // does not rebuild them.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        // Passing false jumps straight to the video tab without a scroll animation.
        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(select, false)
    }

    private fun requestData() {
        // The view's lifecycleScope cancels this request when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            showLoading()
            val coursePage = try {
                courseService.fetchCoursePage().getDataSafe()
            } catch (e: Exception) {
                // Cancelled with the view: the rest is skipped; the loading dialog closed with the view.
                if (e is CancellationException) throw e
                Logger.error("getDataSafe error e=" + e.message)
                null
            }

            // Runs after both success and a caught error, so the dialog closes either way; a
            // failed request leaves the tab empty with no retry.
            hideLoading()
            if (coursePage != null) {
                bindCategories(coursePage)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
