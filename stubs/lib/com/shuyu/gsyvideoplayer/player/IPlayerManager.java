// Stand-in for GSYVideoPlayer's IPlayerManager: the type of a player backend; the stand-in backends decode nothing.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
