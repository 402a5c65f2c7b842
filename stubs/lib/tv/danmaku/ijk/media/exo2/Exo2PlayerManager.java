// Stand-in for GSYVideoPlayer's ExoPlayer backend (gsyVideoPlayer-exo2): decodes nothing, keeps the seek parameters it is given.
package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.SeekParameters;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
    private SeekParameters seekParameters;

    public void setSeekParameter(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }

    public SeekParameters getSeekParameter() {
        return seekParameters;
    }
}
