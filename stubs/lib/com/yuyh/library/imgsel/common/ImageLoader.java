// Stand-in for ImageSelector's ImageLoader: how the picker would draw a picture (a Java SAM, so a Kotlin lambda fits).
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
