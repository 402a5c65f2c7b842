package com.beltevan.phone.android.business.main.ui.home.view

import com.chad.library.adapter.base.f.f

internal class LoadMoreListener(
    private val tabItem: HomeTabItem,
    private val tabView: HomeTabView
) : f {

    /**
     * Loads the next page for this tab without scrolling back to the top.
     */
    override fun a() {
        tabView.refreshTab(tabItem.tabId, isLoadMore = true)
    }
}
