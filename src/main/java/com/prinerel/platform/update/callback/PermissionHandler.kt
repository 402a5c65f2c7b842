/*
 * Lets the updater ask the host for one permission and receive the outcome as a Boolean.
 */
package com.prinerel.platform.update.callback

import androidx.fragment.app.FragmentActivity

/**
 * 权限请求, 由宿主应用实现
 */
interface PermissionHandler {
    fun requestPermission(activity: FragmentActivity, permission: String, callback: (Boolean) -> Unit)
}
