/*
 * Maps icon, banner and placeholder ids to color resources: primary, primary dark and transparent,
 * assigned once in the static initializer.
 */
package app.resources;

import com.beltevan.phone.android.R;

public final class ResourceIds {
    public static final int iconResId;
    public static final int bannerResId;
    public static final int placeholderResId;

    static {
        iconResId = R.color.colorPrimary;
        bannerResId = R.color.colorPrimaryDark;
        placeholderResId = R.color.transparent;
    }
}
