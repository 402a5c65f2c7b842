package com.beltevan.phone.android.business.main.ui

/**
 * 主界面切换方式.
 */
enum class MainTabIndex {
    /**
     * 首页.
     */
    HOME,
    /**
     * 课程.
     */
    COURSE,
    /**
     * 讨论.
     */
    BBS,
    /**
     * 个人中心.
     */
    MINE
}
