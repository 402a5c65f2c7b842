/*
 * Callbacks for a BaseActivity's pause, resume and touch events, plus activity results with
 * request code, result code and data intent.
 */
package app.lifecycle;

import android.content.Intent;
import android.view.MotionEvent;

import com.beltevan.phone.android.base.BaseActivity;

public interface ActivityLifecycleListener {
    void onPagePause(BaseActivity activity);
    void onPageResume(BaseActivity activity);
    void onPageTouch(BaseActivity activity, MotionEvent event);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
