package app.resources;

/**
 * Holds fixed resource ids, each assigned once in the static initializer and never changed
 * afterwards.
 */
public final class ResourceIds {
    public static final int iconResId;
    public static final int bannerResId;
    public static final int placeholderResId;

    static {
        int resId = 2131099929;
        iconResId = resId;
        int originResId = 2131099946;
        bannerResId = originResId;
        resId = 2131100001;
        placeholderResId = resId;
    }
}
