/*
 * Exposes the loading drawable resource id as a constant for other packages.
 */
package app.resources;

import com.beltevan.phone.android.R;

public final class DrawableIds {
    public static final int loadingResId;

    static {
        loadingResId = R.drawable.loading;
    }
}
