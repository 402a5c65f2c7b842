package com.beltevan.phone.android.business.main.ui.home.view;

/**
 * A tab of {@link HomeTabView}: its id and its title.
 */
public interface HomeTabItem {
    int getTabId();

    String getTabName();
}
