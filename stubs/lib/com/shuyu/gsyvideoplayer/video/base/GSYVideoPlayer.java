// Stand-in for GSYVideoPlayer's GSYVideoPlayer: adds playback state (recorded, nothing is decoded) and the shared GSYVideoManager.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private int currentState = STATE_IDLE;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /** Starts "playing" the url given to setUp: the state becomes STATE_PLAYING; no callback follows. */
    public void startPlayLogic() {
        getGSYVideoManager().prepare();
        currentState = STATE_PLAYING;
    }

    public void onVideoPause() {
        if (currentState == STATE_PLAYING) currentState = STATE_PAUSED;
    }

    public void onVideoResume(boolean seek) {
        if (currentState == STATE_PAUSED) currentState = STATE_PLAYING;
    }

    public void release() {
        getGSYVideoManager().releaseMediaPlayer();
        currentState = STATE_IDLE;
    }

    /** STATE_IDLE, STATE_PLAYING or STATE_PAUSED. */
    public int getCurrentState() {
        return currentState;
    }
}
