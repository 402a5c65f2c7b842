/*
 * Process-wide entry point holding the listener, permission handler and download config read by
 * ApkUpdateClient and ApkDownloader. init should be called with a context whose application
 * context is an Application, so the lazily created ActivityTracker receives lifecycle callbacks
 * and ToastHelper is set up. ApkDownloader.promptInstall relies on that tracker's current
 * activity. Each show method wraps a fresh ApkUpdateClient for the given ApkInfo.
 */
package com.prinerel.platform.update

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.prinerel.platform.update.callback.PermissionHandler
import com.prinerel.platform.update.callback.UpdateListener
import com.prinerel.platform.update.util.ActivityTracker
import com.prinerel.platform.update.util.ToastHelper

object ApkUpdateApi {

    /**
     * 权限请求回调
     */
    var permissionHandler: PermissionHandler? = null

    /**
     * Every call site uses ?., so leaving this null turns all update notifications off.
     */
    var listener: UpdateListener? = null


    /**
     *  config options
     */
    var downloadConfig = ApkDownloadConfig(
        fileName = "example",
        downloadNotifyTitle = "示例应用"
    )


// ---------------------   below are internal use methods   -------------------------------

    private val activityTracker = lazy {
        ActivityTracker()
    }

    private fun getTrackerInstance(): ActivityTracker {
        return activityTracker.value
    }

    fun getActivityTracker(): ActivityTracker {
        return getTrackerInstance()
    }


    // -----------------   api   -------------------

    fun showForceUpdate(context: FragmentActivity, apkInfo: ApkInfo): Boolean = ApkUpdateClient(apkInfo).showForceUpdate(context)

    fun showOptionalUpdate(context: FragmentActivity, apkInfo: ApkInfo, forceShow: Boolean): Boolean = ApkUpdateClient(apkInfo).showOptionalUpdate(context, forceShow)


    /**
     * init ApkUpdateApi
     */
    fun init(context: Context) {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(
            this.getTrackerInstance()
        )
        // The application context is passed so ToastHelper does not hold on to an activity.
        ToastHelper.init(context.applicationContext)
    }

}
