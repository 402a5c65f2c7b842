/*
 * Shows a tab strip over one shared two-column course grid. setTabView builds a CourseVideoAdapter
 * per tab id; selecting a tab swaps its adapter into the list, and an empty tab requests its first
 * page. Paging runs through refreshTab, which is called both on selection and from
 * LoadMoreListener.
 */
package com.beltevan.phone.android.business.main.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.main.ui.home.adapter.CourseVideoAdapter
import com.beltevan.phone.android.ui.helper.dpToPx

class HomeTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Only selection is handled; a tab whose tag is not an Int is ignored.
     */
    private val onTabSelectedListener: TabLayout.OnTabSelectedListener by lazy {
        object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val id = tab?.tag
                if (id is Int) {
                    showTab(id)
                }
            }
        }
    }

    /**
     * 加载更多需要接口
     */
    var loadMoreRequest: LoadMoreRequest? = null

    /**
     * Id of the selected tab.
     */
    private var selectedTabId: Int? = null

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * One adapter per tab id, so each tab keeps its own items and paging state.
     */
    private val adapters: MutableMap<Int, CourseVideoAdapter> = mutableMapOf()

    init {
        initView()
    }

    private fun showTab(tagId: Int) {
        selectedTabId = tagId
        val adapter = adapters[tagId] ?: return
        val rvList = findViewCached(R.id.rvList) as RecyclerView
        rvList.layoutManager = GridLayoutManager(context, 2)
        rvList.adapter = adapter

        val list = adapter.data
        // An empty tab fetches its first page with isLoadMore false, so the list scrolls to the
        // top afterwards.
        if (list.isNullOrEmpty()) {
            refreshTab(tagId, false)
        }
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.home_tab_view, this, true)
        (findViewCached(R.id.rvList) as RecyclerView).let {
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                leftMargin = dpToPx(8)
                rightMargin = dpToPx(8)
            }
        }
        (findViewCached(R.id.tabLayout) as TabLayout).apply {
            addOnTabSelectedListener(onTabSelectedListener)
        }
    }

    fun setTabView(list: List<Pair<HomeTabItem, List<CourseDetailEntity>>>) {
        adapters.clear()
        val tabLayout = findViewCached(R.id.tabLayout) as TabLayout
        tabLayout.removeAllTabs()
        list.forEach {
            val (tab, courseList) = it
            tabLayout.newTab().let { newTab ->
                newTab.text = tab.tabName
                newTab.tag = tab.tabId
                tabLayout.addTab(newTab)
                val adapter = CourseVideoAdapter(courseList.toMutableList())
                adapter.loadMoreModule.let { loadMoreModule ->
                    loadMoreModule.isAutoLoadMore = true
                    loadMoreModule.isEnableLoadMoreIfNotFullPage = true
                    // Each listener carries its own tab, so reaching the end pages only that tab.
                    loadMoreModule.setOnLoadMoreListener(LoadMoreListener(tab, this))
                }
                adapter.setOnItemClickListener(ItemClickListener(adapter, this))

                adapters[tab.tabId] = adapter
            }
        }
        // Adding the first tab can select it and fire the listener before its adapter is stored,
        // so the first tab is shown again here once all adapters exist.
        list.firstOrNull()?.let {
            showTab(it.first.tabId)
        }
    }

    internal fun refreshTab(tabId: Int, isLoadMore: Boolean) {
        val adapter = adapters[tabId]
        // The offset is the number of items already loaded and the page size is 20, so with 40
        // items the request starts at 40. Without a loadMoreRequest nothing is fetched.
        val count = adapter?.data?.size ?: 0
        loadMoreRequest?.requestMore(tabId, count, 20) { courseList ->
            adapter?.let { tabAdapter ->
                courseList?.let {
                    tabAdapter.addData(it)
                }
                // A short page ends paging: 12 results or a null list end it, while exactly 20
                // leaves more to load.
                if ((courseList?.size ?: 0) < 20) {
                    tabAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    tabAdapter.loadMoreModule.loadMoreComplete()
                }
                // Appended pages keep the scroll position.
                if (!isLoadMore) {
                    (findViewCached(R.id.rvList) as RecyclerView).scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Caches each lookup by id; a view that is not found is cached as null and searched again on
     * the next call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val view = viewCache!![id]
        return view ?: findViewById<View>(id).apply { viewCache!![id] = this }
    }

}
