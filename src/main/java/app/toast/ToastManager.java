/*
 * Shows short toasts from any thread by posting to a main-looper Handler, using the application
 * context stored by init, which must run before any show call.
 */
package app.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beltevan.phone.android.ui.helper.DensityUtilsKt;

/**
 * Toast 显示管理类
 */

public class ToastManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context appContext;

    public static final void init(Context mContext) {
        if (mContext == null) {
            Log.e("OmToastManager", "OmToastManager init context must not be null !!");
            throw new RuntimeException("OmToastManager init context must not be null !!");
        }
        appContext = (Application) mContext.getApplicationContext();
    }

    /**
     * Clears every pending callback on the handler first, so a burst of showToastText calls shows
     * only the last message still queued.
     */
    private static void postAction(ToastAction action) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(action::invoke);
    }

    public static void showToast(int message) {
        showToastText(appContext.getString(message));
    }

    public static void showToastText(String message) {
        postAction(() -> show(message));
    }

    /**
     * Types 0 and 1 post without clearing earlier toasts; 2, 3 and any other value show nothing.
     */
    public static void showWithType(String message, int type) {
        Runnable runnable = () -> show(message);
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

    private static void show(String message) {
        DensityUtilsKt.toast(appContext, message, android.widget.Toast.LENGTH_SHORT);
    }
}
