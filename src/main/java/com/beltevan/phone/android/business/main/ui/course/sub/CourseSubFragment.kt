/*
 * Shows one paged list for a Category passed in arguments. "subject" uses a single-column course
 * list, while "follow" and "video" use a two-column video grid where every seventh item spans both
 * columns. onCreate reads the category, and onViewCreated builds the list and adapter before the
 * first request. requestData fetches pages by offset: a refresh replaces the data and load more
 * appends to it. Item clicks route to a detail screen by item type.
 */
package com.beltevan.phone.android.business.main.ui.course.sub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.main.ui.course.Category
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.business.main.ui.course.adapter.VideoAdvertAdapter
import com.beltevan.phone.android.business.main.ui.home.data.HomeApi
import com.beltevan.phone.android.business.mine.collection.MyCollectionAdapter
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.dpToPx
import app.net.ApiFactory
import kotlinx.coroutines.launch

class CourseSubFragment : Fragment() {

    /**
     * Set only in onCreate from the "category" argument. When null, createAdapter gives no adapter
     * and getDataList returns null, so nothing loads.
     */
    private var category: Category? = null

    private var adapter: BaseQuickAdapter<Any, BaseViewHolder>? = null

    private val homeService: HomeApi by lazy {
        ApiFactory.create(HomeApi::class.java)
    }

    private fun initRecyclerView() {
        val category = this.category
        val fragmentView = this.requireView()

        if (category != null) {
            // Only grid categories get 6 dp side margins on the refresh layout.
            if (!category.isSubject()) {
                val refreshLayout: SwipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout)
                val layoutParams =
                    refreshLayout.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginStart = dpToPx(6)
                layoutParams.marginEnd = dpToPx(6)
            }
        }

        val list: RecyclerView = fragmentView.findViewById(R.id.rvList)
        list.layoutManager =
            if (category != null && category.isSubject()) {
                LinearLayoutManager(this.requireContext())
            } else {
                GridLayoutManager(this.requireContext(), 2)
            }
        this.adapter = createAdapter()
        // With two spans, positions 6, 13, 20 ... take both columns, matching the full-width
        // covers VideoAdvertAdapter sizes when wideLast is true.
        this.adapter?.setGridSpanSizeLookup(SpanSizeLookup)
        fragmentView.findViewById<RecyclerView>(R.id.rvList).adapter = this.adapter
        this.adapter?.loadMoreModule?.setOnLoadMoreListener {
            requestData(isLoadMore = true)
        }
        this.adapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position]
            // Subject lists open the course detail route and all others open the video detail
            // route, both with the item's id. An item of the wrong type ends the click without
            // navigating.
            val postCard =
                if (category != null && category.isSubject()) {
                    val course =
                        item as? CourseDetailEntity ?: return@setOnItemClickListener
                    ARouter.getInstance().build("/home/courseDetail")
                        .withInt("id", course.id)
                } else {
                    val video =
                        item as? VideoAdvert ?: return@setOnItemClickListener
                    ARouter.getInstance().build("/course/videoDetail")
                        .withInt("id", video.id)
                }
            postCard.navigation(this.requireContext())
        }
        val refreshLayout: SwipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout)
        refreshLayout.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout.setOnRefreshListener {
            requestData(isLoadMore = false)
        }
    }

    /**
     * An unknown type gives null, which turns every later adapter call in this class into a no-op.
     * The cast lets both adapter kinds share the Any-typed field.
     */
    @Suppress("UNCHECKED_CAST")
    private fun createAdapter(): BaseQuickAdapter<Any, BaseViewHolder>? =
        when (category?.type) {
            "subject" -> MyCollectionAdapter(mutableListOf())
            "follow" -> VideoAdvertAdapter(mutableListOf(), wideLast = true)
            "video" -> VideoAdvertAdapter(mutableListOf(), wideLast = true)
            else -> null
        } as BaseQuickAdapter<Any, BaseViewHolder>?

    private fun showData(list: List<Any>, isLoadMore: Boolean) {
        // Load more appends the page to the shown items. A refresh clears them first, matching its
        // offset of 0.
        if (isLoadMore) {
            adapter?.data?.addAll(list)
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.data?.clear()
            adapter?.data?.addAll(list)
            adapter?.notifyDataSetChanged()
        }
        adapter?.setEmptyView(R.layout.nb_common_list_empty_view)
        // A page shorter than 20 marks the end. For example, 13 items call loadMoreEnd and stop
        // further loading, while exactly 20 call loadMoreComplete, so reaching the end again
        // requests with the new item count as offset.
        if (list.size < 20) {
            adapter?.loadMoreModule?.loadMoreEnd()
        } else {
            adapter?.loadMoreModule?.loadMoreComplete()
        }
    }

    /**
     * 请求数据
     */
    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load more is turned off while a request runs, so scrolling cannot start a second
            // request. The spinner shows for both kinds of request.
            adapter?.loadMoreModule?.isEnableLoadMore = false
            val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = true
            // The offset equals the number of items already shown. After two full
            // pages it is 40. A refresh always starts at 0.
            val offset = if (isLoadMore) {
                adapter?.data?.size ?: 0
            } else {
                0
            }
            // A failure is logged and treated as no data. The spinner stops and load more is
            // re-enabled, but the shown list stays as it was.
            val data = try {
                getDataList(offset)
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter?.loadMoreModule?.isEnableLoadMore = true
            // Uses view? instead of requireView, since the view may be gone once the suspended
            // request resumes.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false

            if (data != null) {
                this@CourseSubFragment.showData(data, isLoadMore)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
        requestData(isLoadMore = false)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun getDataList(offset: Int): List<Any>? {
        // Picks the endpoint by category type and passes the tag ID only for subjects. The result
        // of getDataSafe is cast unchecked to List<Any>.
        val category = this.category ?: return null
        return when(category.type) {
            "subject" -> {
                homeService.getCourseByTag(category.ID, offset)
            }
            "follow" -> {
                CourseRepository.courseService.getSubscribeVideos(offset)
            }
            "video" -> {
                CourseRepository.courseService.getHotVideos(null, offset)
            }
            else -> return null
        }.getDataSafe() as List<Any>?
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // as? leaves category null when the argument is missing or is not a Category.
            category = it.getSerializable("category") as? Category
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_sub, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object Factory {
        /**
         * Stores the category under the "category" key that onCreate reads back.
         */
        fun newInstance(category: Category): CourseSubFragment = CourseSubFragment().apply {
            val arg = Bundle()
            arg.putSerializable("category", category)
            this.arguments = arg
        }
    }

    // 6，13，20 … 的位置占两列
    private object SpanSizeLookup : GridSpanSizeLookup {
        /**
         * For positions 0 to 13, only 6 and 13 return 2.
         */
        override fun getSpanSize(gridLayoutManager: GridLayoutManager, itemType: Int, position: Int) =
            if (position % 7 == 6) 2 else 1
    }
}
