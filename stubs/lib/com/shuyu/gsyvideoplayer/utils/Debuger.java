// Stand-in for GSYVideoPlayer's Debuger: writes to logcat once enabled.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/**
 * Logs to logcat only after enable() is called.
 */
public class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static volatile boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void printfLog(String log) {
        if (enabled) Log.i(TAG, String.valueOf(log));
    }

    public static void printfError(String log) {
        if (enabled) Log.e(TAG, String.valueOf(log));
    }
}
