// Stand-in for ImageSelector's ISNav: opens the system image chooser (ACTION_GET_CONTENT) for result instead of the library's own picker screen.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

/**
 * Result contract the app's onActivityResult reads: resultCode RESULT_OK and the extra
 * {@link #INTENT_RESULT} ("result"), an ArrayList<String> of picked file paths. The system chooser
 * answers with a content Uri in getData() instead, so whatever answers this intent (a test, say)
 * must supply that extra.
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

    /** Kept for drawing thumbnails; the system chooser draws its own. */
    public void init(ImageLoader loader) {
        this.imageLoader = loader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** source is an Activity or an androidx Fragment; the result comes back to it with requestCode. */
    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect && config.maxNum > 1);
        if (config.title != null) {
            intent = Intent.createChooser(intent, config.title);
        }
        if (source instanceof Activity) {
            ((Activity) source).startActivityForResult(intent, requestCode);
        } else if (source instanceof Fragment) {
            ((Fragment) source).startActivityForResult(intent, requestCode);
        } else {
            throw new IllegalArgumentException("source must be an Activity or a Fragment: " + source);
        }
    }
}
