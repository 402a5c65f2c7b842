/*
 * Keeps a list of the app's live activities and a count of started ones, using lifecycle
 * callbacks. Each created activity is added to the end of the list as a soft reference and removed
 * again on destroy. The start and stop callbacks raise and lower the count and call hooks at its
 * edges.
 */
package com.beltevan.phone.android.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.SoftReference
import java.util.LinkedList
import kotlin.properties.Delegates

class ActivityStack : Application.ActivityLifecycleCallbacks {

    private var mUuid: String by Delegates.notNull<String>()
    private var startedCount: Int = 0

    private val activities = LinkedList<SoftReference<Activity>>()

    /**
     * Matches by identity (===). A cleared soft reference returns null from get, so it never
     * matches.
     */
    private fun findReference(activity: Activity): SoftReference<Activity>? {
        for (reference in activities) {
            if (reference.get() === activity) {
                return reference
            }
        }
        return null
    }

    private fun onFirstActivityStarted() {}

    private fun onAllActivitiesStopped() {}

    /**
     * pop takes from the head, so entries go in creation order and only the newest survives: with
     * three entries, the first two are finished. Cleared references are dropped without finishing
     * anything.
     */
    fun finishOthers() {
        while (activities.size > 1) {
            activities.pop().get()?.finish()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.offer(SoftReference(activity))
    }

    override fun onActivityStarted(activity: Activity) {
        // This compares the value before the increment, so the hook runs only when the count goes
        // from 0 to 1.
        if (startedCount++ == 0) {
            SoftReference(activity)
            onFirstActivityStarted()
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedCount == 0) {
            onAllActivitiesStopped()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        val reference = findReference(activity)
        if (reference != null) {
            activities.remove(reference)
        }
    }
}
