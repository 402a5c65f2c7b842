// Stand-in for Walle's channel reader: no channel is packed into this build, so there is none to read.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /** Always null: the app then falls back to its default channel. */
    public static String getChannel(Context context) {
        return null;
    }
}
