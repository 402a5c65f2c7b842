// Stand-in for GSYVideoPlayer's GSYVideoManager: holds the current (silent) player backend and takes a full-screen player back out of full screen.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class GSYVideoManager {
    private static GSYVideoManager instance;
    private IPlayerManager player;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Nothing is played, so there is no raw-resource playback to switch on. */
    public void enableRawPlay(Context context) {
    }

    /** The backend of the current playback, or null when none was started or it was released. */
    public IPlayerManager getPlayer() {
        return player;
    }

    /** Called by the stand-in players when playback starts: a new backend (it decodes nothing). */
    public void prepare() {
        player = new Exo2PlayerManager();
    }

    /** Called by the stand-in players on release. */
    public void releaseMediaPlayer() {
        player = null;
    }

    /**
     * Finds a player in full screen in the activity behind context and takes it back;
     * true if there was one (the back press is then used up).
     */
    public static boolean backFromWindowFull(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return false;
        }
        GSYBaseVideoPlayer full = findFullscreen(((Activity) context).getWindow().getDecorView());
        if (full == null) {
            return false;
        }
        full.quitWindowFullscreen();
        return true;
    }

    private static GSYBaseVideoPlayer findFullscreen(View view) {
        if (view instanceof GSYBaseVideoPlayer && ((GSYBaseVideoPlayer) view).isFullscreen()) {
            return (GSYBaseVideoPlayer) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GSYBaseVideoPlayer found = findFullscreen(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
