// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: a FrameLayout that inflates getLayoutId(), records url/title/headers/cover/listeners/speed and a full-screen flag.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Map;

/**
 * The title, back, full-screen and cover views are the ones with the ids "title", "back", "fullscreen"
 * and "thumb" (a ViewGroup) in the app's layout; missing ones are created and added to the player.
 * Full screen is a flag on this player (it stays in place); VideoAllCallBack gets
 * onEnterFullscreen/onQuitFullscreen with (url, title, player).
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {
    private TextView titleTextView;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private ViewGroup thumbContainer;
    private View thumbImageView;

    private String url;
    private String title;
    private Map<String, String> mapHeadData;
    private boolean cacheWithPlay;
    private boolean rotateWithSystem = true;
    private boolean fullscreen;
    private float speed = 1f;

    protected VideoAllCallBack videoAllCallBack;
    protected LockClickListener lockClickListener;
    protected GSYVideoProgressListener progressListener;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The player's layout; 0 for none. */
    public abstract int getLayoutId();

    protected void init(Context context) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View.inflate(context, layoutId, this);
        }
        titleTextView = findOrAdd("title", TextView.class, new TextView(context));
        backButton = findOrAdd("back", ImageView.class, new ImageView(context));
        fullscreenButton = findOrAdd("fullscreen", ImageView.class, new ImageView(context));
        View thumb = findByName("thumb");
        thumbContainer = thumb instanceof ViewGroup ? (ViewGroup) thumb : this;
    }

    private View findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private <T extends View> T findOrAdd(String name, Class<T> type, T fallback) {
        View found = findByName(name);
        if (type.isInstance(found)) {
            return type.cast(found);
        }
        addView(fallback, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return fallback;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** Puts the cover view into the "thumb" container (or the player itself), replacing the previous one. */
    public void setThumbImageView(View view) {
        if (thumbImageView != null) {
            thumbContainer.removeView(thumbImageView);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        thumbImageView = view;
        thumbContainer.addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    /** Records the source; the title is shown in the title view. */
    public boolean setUp(String url, boolean cacheWithPlay, Map<String, String> mapHeadData, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.mapHeadData = mapHeadData;
        this.title = title;
        titleTextView.setText(title);
        return true;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoTitle() {
        return title;
    }

    public Map<String, String> getMapHeadData() {
        return mapHeadData;
    }

    public boolean isCacheWithPlay() {
        return cacheWithPlay;
    }

    public boolean isRotateWithSystem() {
        return rotateWithSystem;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.videoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener listener) {
        this.lockClickListener = listener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        this.progressListener = listener;
    }

    /** Recorded only (1f until set). */
    public void setSpeed(float speed, boolean soundTouch) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Marks this player full screen and reports onEnterFullscreen; returns the full-screen player (this one). */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (!fullscreen) {
            fullscreen = true;
            if (videoAllCallBack != null) {
                videoAllCallBack.onEnterFullscreen(url, title, this);
            }
        }
        return this;
    }

    /** Leaves full screen and reports onQuitFullscreen (used by GSYVideoManager.backFromWindowFull). */
    public void quitWindowFullscreen() {
        if (fullscreen) {
            fullscreen = false;
            if (videoAllCallBack != null) {
                videoAllCallBack.onQuitFullscreen(url, title, this);
            }
        }
    }

    /** The player shown full screen: this one while full screen, else null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return fullscreen && this instanceof GSYVideoPlayer ? (GSYVideoPlayer) this : null;
    }

    /** Landscape enters full screen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig,
                                       OrientationUtils orientationUtils, boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitWindowFullscreen();
        }
    }
}
