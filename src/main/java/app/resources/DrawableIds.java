package app.resources;

/**
 * Holds one fixed drawable resource id, set once when the class loads.
 */
public final class DrawableIds {
    public static final int loadingResId;

    static {
        int resId = 2131231143;
        loadingResId = resId;
    }
}
