// Stand-in for ImageSelector's ISNav: opens the picker screen (ui.ISListActivity, which hands the pick to the system's chooser) for result.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

/**
 * Result contract the app's onActivityResult reads: resultCode RESULT_OK and the extra
 * {@link #INTENT_RESULT} ("result"), an ArrayList<String> of picked file paths.
 */
public class ISNav {
    public static final String INTENT_RESULT = "result";

    private static ISNav instance;
    private ImageLoader imageLoader;

    public static synchronized ISNav getInstance() {
        if (instance == null) {
            instance = new ISNav();
        }
        return instance;
    }

    /** Kept for drawing thumbnails; the system's chooser draws its own. */
    public void init(ImageLoader loader) {
        this.imageLoader = loader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** source is an Activity or an androidx Fragment; the result comes back to it with requestCode. */
    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        Context context = source instanceof Fragment ? ((Fragment) source).requireContext() : (Context) source;
        Intent intent = new Intent(context, ISListActivity.class).putExtra(ISListActivity.INTENT_CONFIG, config);
        if (source instanceof Activity) {
            ((Activity) source).startActivityForResult(intent, requestCode);
        } else if (source instanceof Fragment) {
            ((Fragment) source).startActivityForResult(intent, requestCode);
        } else {
            throw new IllegalArgumentException("source must be an Activity or a Fragment: " + source);
        }
    }
}
