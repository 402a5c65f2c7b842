// Stand-in for GSYVideoPlayer's GSYVideoProgressListener: playback progress reports (the stand-in player sends none).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
