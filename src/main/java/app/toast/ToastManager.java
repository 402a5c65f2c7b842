package app.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import d.c.a.a.a.a;
import d.c.a.a.b.p;
import d.c.a.b.b;

/**
 * Toast 显示管理类
 */

public class ToastManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Must run with a non-null context before any toast is shown; null logs and then throws.
     */
    public static final void init(Context mContext) {
        if (mContext == null) {
            Log.e("OmToastManager", "OmToastManager init context must not be null !!");
            throw new RuntimeException("OmToastManager init context must not be null !!");
        }
        a.e((Application) mContext.getApplicationContext());
    }

    private static void postAction(ToastAction action) {
        // Clearing every pending callback first means only the newest queued toast runs, including
        // dropping ones posted by showWithType.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(action::invoke);
    }

    public static void showToast(int message) {
        showToastText(b.e(message));
    }

    public static void showToastText(String message) {
        postAction(() -> p.b(message));
    }

    public static void showWithType(String message, int type) {
        Runnable runnable = () -> p.b(message);
        // Types 0 and 1 post without clearing the queue; 2, 3 and any other value show nothing.
        switch (type) {
            case 0:
            case 1:
                mainHandler.post(runnable);
                break;
            case 2:
            case 3:
                break;
        }
    }

}
