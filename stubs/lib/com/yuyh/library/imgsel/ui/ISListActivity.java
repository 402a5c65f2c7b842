// Stand-in for ImageSelector's picker screen: hands the pick to the system's chooser, then answers as the
// library does: RESULT_OK with the extra "result", the picked picture as a file path, cut to the config's crop
// where it asks for one.
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ISListActivity extends Activity {
    public static final String INTENT_CONFIG = "config";
    private static final int REQUEST_PICK = 1;

    private ISListConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISListConfig) getIntent().getSerializableExtra(INTENT_CONFIG);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(config.title != null ? Intent.createChooser(pick, config.title) : pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                ArrayList<String> result = new ArrayList<>();
                result.add(save(data.getData()));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(ISNav.INTENT_RESULT, result));
            } catch (IOException e) {
                // not a picture that can be read: nothing is picked
            }
        }
        finish();
    }

    /** The picked picture as a file of this app: the middle of it in the crop's aspect, at its output size. */
    private String save(Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("not a picture: " + uri);
        if (config.needCrop && config.aspectX > 0 && config.aspectY > 0) {
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * config.aspectX / config.aspectY);
            int height = width * config.aspectY / config.aspectX;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            if (config.outputX > 0 && config.outputY > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, config.outputX, config.outputY, true);
            }
        }
        File dir = new File(getCacheDir(), "imgsel");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
