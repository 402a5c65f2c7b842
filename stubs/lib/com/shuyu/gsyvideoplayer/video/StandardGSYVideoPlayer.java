// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: the concrete player view; without a subclass layout its views are created in code.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No layout of its own; subclasses return theirs. */
    @Override
    public int getLayoutId() {
        return 0;
    }
}
