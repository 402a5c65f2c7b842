/*
 * Maps each app-bar offset to one of three states and tells the callback only when the state
 * changes, first with the leave call for the old state and then with the call for the new one.
 */
package com.beltevan.phone.android.view

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Tells the callback when the app bar enters or leaves its expanded and collapsed states.
 */
class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    interface StateChangeCallback {
        fun onLeaveCollapsed()
        fun onLeaveExpanded()
        fun onCollapsed()
        fun onExpanded()
        fun onIntermediate()
    }

    private enum class State { EXPANDED, COLLAPSED, INTERMEDIATE }

    private var listener: StateChangeCallback? = null
    /**
     * Null until the first offset arrives, so the first change reports only the entered state and
     * makes no leave call.
     */
    private var state: State? = null

    fun setListener(listener: StateChangeCallback) {
        this.listener = listener
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val newState = when {
            // Offset 0 means fully expanded. With an offset of -200 and a scroll range of 200, abs
            // gives 200 >= 200, so the state is COLLAPSED.
            verticalOffset == 0 -> State.EXPANDED
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.INTERMEDIATE
        }
        if (newState == state) return
        val callback = listener
        if (callback != null) {
            // INTERMEDIATE has no leave call, so leaving it fires only the new state's call.
            if (state == State.COLLAPSED) callback.onLeaveCollapsed()
            if (state == State.EXPANDED) callback.onLeaveExpanded()
            when (newState) {
                State.EXPANDED -> callback.onExpanded()
                State.COLLAPSED -> callback.onCollapsed()
                State.INTERMEDIATE -> callback.onIntermediate()
            }
        }
        // The state is stored even when no listener is set, so a listener set later hears only the
        // next change.
        state = newState
    }
}
