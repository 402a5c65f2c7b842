/*
 * Keeps a weak reference to the activity created or resumed last, updated from the lifecycle
 * callbacks, so the tracker itself keeps no activity in memory.
 */
package com.prinerel.platform.update.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Remembers the activity created or resumed last, so the install prompt can find one.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Null before the first callback and after the tracked activity is destroyed.
     */
    private var activityRef: WeakReference<Activity>? = null

    val currentActivity: Activity?
        get() = activityRef?.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityRef = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the tracked activity is the one destroyed. Pausing and stopping leave
        // the reference in place, so currentActivity can return a paused or stopped activity.
        if (activityRef?.get() === activity) {
            activityRef = null
        }
    }
}
