/*
 * Disk-backed string store on DiskLruCache in a fixed directory under the app files dir: app
 * version 100, one value per key, 64 MB cap with least-recently-used eviction. If opening fails,
 * diskCache stays null and get and put do nothing.
 */
package app.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class CacheManager {
    private com.jakewharton.disklrucache.DiskLruCache diskCache;

    public CacheManager(Context context) {
        try {
            File cacheDirectory = new File(context.getFilesDir(), "15f0ab73-0c54-4f39-b765-9f5b74c9b576");
            this.diskCache = com.jakewharton.disklrucache.DiskLruCache.open(
                    cacheDirectory,
                    100,
                    1,
                    64 * 1024 * 1024
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null on a missing key, unopened cache or read error; the snapshot is closed on every path to
     * release its files.
     */
    public String get(String key) {
        if (diskCache == null) return null;
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            if (snapshot == null) return null;
            return snapshot.getString(0);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    /**
     * edit returns null while another edit of this key is open, and the write is then skipped; a
     * failed write is aborted so no half-written entry remains.
     */
    public void put(String key, String json) {
        if (diskCache == null) return;
        com.jakewharton.disklrucache.DiskLruCache.Editor edit = null;
        try {
            edit = diskCache.edit(key);
            if (edit != null) {
                edit.set(0, json);
                edit.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (edit != null) {
                try {
                    edit.abort();
                } catch (IOException abortException) {
                    abortException.printStackTrace();
                }
            }
        }
    }

}
