/*
 * Forwards a load-more event for one tab to HomeTabView.refreshTab as an appended page.
 */
package com.beltevan.phone.android.business.main.ui.home.view

import com.chad.library.adapter.base.listener.OnLoadMoreListener

internal class LoadMoreListener(
    private val tabItem: HomeTabItem,
    private val tabView: HomeTabView
) : OnLoadMoreListener {

    override fun onLoadMore() {
        tabView.refreshTab(tabItem.tabId, isLoadMore = true)
    }
}
