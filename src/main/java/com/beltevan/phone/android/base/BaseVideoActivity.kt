/*
 * Base activity for screens with a GSY video player supplied by the subclass as curPlayer.
 * setUpPlayer builds the cover image, sets up the orientation helper and applies the player
 * options, and can start playback. Player callbacks mark the video as prepared and enable
 * rotation. The prepared and paused flags decide whether configuration changes reach the player.
 * Pause, resume, back and destroy are forwarded to the player and the orientation helper.
 */
package com.beltevan.phone.android.base

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.SeekParameters
import com.beltevan.phone.android.R
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

abstract class BaseVideoActivity : BaseActivity() {

    /**
     * Null until setUpPlayer runs. onDestroy uses its non-null state to decide whether to release
     * the player.
     */
    private var orientationUtils: OrientationUtils? = null
    /**
     * onPause and onResume use this without checks, so it must be usable even when setUpPlayer was
     * never called.
     */
    abstract val curPlayer: GSYVideoPlayer
    /**
     * Set once in onPrepared and never cleared.
     */
    private var prepared = false
    /**
     * True from onPause until the next onResume.
     */
    private var paused = false

    private fun hideTitleAndBackButton() {
        val titleTextView = curPlayer.getTitleTextView()
        titleTextView.visibility = View.GONE

        val backButton = curPlayer.getBackButton()
        backButton.visibility = View.GONE
    }

    protected fun setUpPlayer(
        videoUrl: String, videoTitle: String, autoPlay: Boolean, coverImageUrl: String
    ) {
        Debuger.enable()
        GSYVideoManager.instance().enableRawPlay(applicationContext)

        // A fresh ImageView that Glide loads asynchronously. It is shown as the player thumbnail
        // before playback.
        val coverImage = ImageView(this@BaseVideoActivity)
        coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(coverImage).load(coverImageUrl).into(coverImage)

        hideTitleAndBackButton()

        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, curPlayer)
        //初始化不打开外部的旋转
        orientationUtils?.setEnable(false)

        // Passed to the player as request header data through setMapHeadData, including a fixed
        // User-Agent.
        val map = HashMap<String, String>()
        map["ee"] = "33"
        map["allowCrossProtocolRedirects"] = "true"
        map["User-Agent"] = "GSY"

        val gsyVideoOptionBuilder: GSYVideoOptionBuilder = GSYVideoOptionBuilder()
        gsyVideoOptionBuilder
            .setThumbImageView(coverImage)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setBottomShowProgressBarDrawable(
                getDrawable(R.drawable.nbclass_video_seekbar_progress),
                getDrawable(R.drawable.nb_video_seekbar_thumb)
            )
            .setRotateWithSystem(true)
            .setLockLand(true)
            .setAutoFullWithSize(true)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setUrl(videoUrl)
            .setMapHeadData(map)
            .setCacheWithPlay(false)
            .setVideoTitle(videoTitle)
            .setStartAfterPrepared(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onClickStartError(url: String, vararg objects: Any) {
                    super.onClickStartError(url, *objects)
                }

                override fun onAutoComplete(url: String, vararg objects: Any) {
                    super.onAutoComplete(url, *objects)
                }

                override fun onQuitFullscreen(url: String, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    Debuger.printfError("***** onQuitFullscreen **** " + objects[0])
                    Debuger.printfError("***** onQuitFullscreen **** " + objects[1])
                    // Leaving fullscreen returns the orientation helper to portrait.
                    orientationUtils?.backToProtVideo()
                }

                override fun onPrepared(url: String, vararg objects: Any) {
                    Debuger.printfError("***** onPrepared **** " + objects[0])
                    Debuger.printfError("***** onPrepared **** " + objects[1])
                    super.onPrepared(url, *objects)
                    //开始播放了才能旋转和全屏
                    orientationUtils?.setEnable(curPlayer.isRotateWithSystem())
                    // From here on, onConfigurationChanged forwards rotation changes to the
                    // player.
                    prepared = true

                    // Only the ExoPlayer-backed manager gets NEXT_SYNC, which makes its seeks land
                    // on the next sync frame.
                    if (curPlayer.getGSYVideoManager()
                            .getPlayer() is Exo2PlayerManager
                    ) {
                        (curPlayer.getGSYVideoManager()
                            .getPlayer() as Exo2PlayerManager).setSeekParameter(SeekParameters.NEXT_SYNC)
                        Debuger.printfError("***** setSeekParameter **** ")
                    }

                }

                override fun onEnterFullscreen(url: String, vararg objects: Any) {
                    super.onEnterFullscreen(url, *objects)
                    Debuger.printfError("***** onEnterFullscreen **** " + objects[0])
                    Debuger.printfError("***** onEnterFullscreen **** " + objects[1])
                }

            }).setLockClickListener(object : LockClickListener {
                override fun onClick(view: View?, lock: Boolean) {
                    // Locking the screen disables the orientation helper, and unlocking re-enables
                    // it.
                    orientationUtils?.setEnable(!lock)
                }
            }).setGSYVideoProgressListener(ProgressLogger).build(curPlayer)

        // Without autoPlay, the player stays on the cover until the user starts it.
        if (autoPlay) {
            curPlayer.startPlayLogic()
        }

        //全屏点击监听
        curPlayer.getFullscreenButton().setOnClickListener {
            // The orientation helper is updated before the player enters window fullscreen.
            orientationUtils?.resolveByClick()
            curPlayer.startWindowFullscreen(this@BaseVideoActivity, true, true)
        }
    }

    /**
     * Applies a builder carrying only a new thumbnail to curPlayer, replacing the cover image.
     */
    fun showCoverImage(coverImageUrl: String) {
        val coverImage = ImageView(this@BaseVideoActivity)
        coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(coverImage).load(coverImageUrl).into(coverImage)

        val gsyVideoOptionBuilder: GSYVideoOptionBuilder = GSYVideoOptionBuilder()
        gsyVideoOptionBuilder
            .setThumbImageView(coverImage)
            .build(curPlayer)
    }

    /**
     * Portrait orientation is restored first. When GSYVideoManager.backFromWindowFull(this) returns
     * true, the back press stops here and the activity stays.
     */
    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Changes before preparation, or while paused, are not passed to the player.
        if (prepared && !paused) {
            curPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released once it was set up, whether or not it has finished preparing.
        if (orientationUtils != null) {
            curPlayer.release()
        }
        orientationUtils?.releaseListener()
    }

    override fun onPause() {
        // The video pauses before super.onPause, so listeners receive onPagePause with playback
        // already stopped.
        curPlayer.onVideoPause()
        super.onPause()
        paused = true
    }

    override fun onResume() {
        // The video resumes before super.onResume notifies the listeners.
        curPlayer.onVideoResume(false)
        super.onResume()
        paused = false
    }

    /**
     * One stateless listener shared by every instance. It only writes progress to the debug log.
     */
    private object ProgressLogger : GSYVideoProgressListener {
        override fun onProgress(
            progress: Int,
            secProgress: Int,
            currentPosition: Int,
            duration: Int
        ) {
            Debuger.printfLog(
                " progress " + progress
                        + " secProgress " + secProgress
                        + " currentPosition " + currentPosition
                        + " duration " + duration
            )
        }
    }
}
