/*
 * Builds a fade-in for a view: alpha runs linearly from the start value to fully opaque over 300
 * ms.
 */
package com.chad.library.adapter.base.d

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * @param a alpha value the [Animator] starts from, range = [0.0-1.0]
 */
class a(private val a: Float = 0f) : b {

    override fun a(view: View): Array<Animator> {
        // With the default 0f, the view goes from invisible to opaque.
        val animator = ObjectAnimator.ofFloat(view, "alpha", a, 1f)
        animator.duration = 300
        animator.interpolator = LinearInterpolator()
        return arrayOf(animator)
    }
}
