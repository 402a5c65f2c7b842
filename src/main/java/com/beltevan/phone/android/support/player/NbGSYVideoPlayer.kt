/*
 * A video player view built on the library's standard player, with its own layout and three
 * controls: a speed button, a back button and a pay overlay. Both buttons are wired in init, after
 * the base init has run. Each rate change goes through the setSpeed override, so the speed label
 * always matches the rate that was last set.
 */
package com.beltevan.phone.android.support.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.beltevan.phone.android.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class NbGSYVideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val speedList: List<Float> by lazy {
        listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
    }

    private fun bindSpeedButton() {
        findViewById<TextView>(R.id.tvChangeSpeed).setOnClickListener {
            // The next rate is passed with soundTouch off, and the override below updates the
            // label.
            setSpeed(getNextSpeed(), false)
        }
    }

    private fun bindBackButton() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            ((context as? Activity))?.onBackPressed()
        }
    }

    override fun init(context: Context) {
        super.init(context)
        bindSpeedButton()
        bindBackButton()
    }

    override fun setSpeed(speed: Float, soundTouch: Boolean) {
        super.setSpeed(speed, soundTouch)
        // The label shows the rate with an x after it, for example 1.25 becomes "1.25x".
        findViewById<TextView>(R.id.tvChangeSpeed).text = "${speed}x"
    }

    fun setNeedPayVisible(isVisible: Boolean) {
        findViewById<FrameLayout>(R.id.flNeedPay).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    // Cycles through the speed list, wrapping back to the first entry after the last one.
    private fun getNextSpeed(): Float = if (speed == speedList.last()) {
        // After the last entry, 2.0, the cycle wraps back to 0.5.
        speedList.first()
    } else {
        // For example, 1.25 is at index 3, so the next rate is 1.5; a rate not in the list gives
        // indexOf -1, so the next rate is index 0, which is 0.5.
        speedList[speedList.indexOf(speed) + 1]
    }

    override fun getLayoutId(): Int = R.layout.nb_video_layout
}
