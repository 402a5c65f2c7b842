// Stand-in for the MMKV key-value store (com.tencent:mmkv): each id is a java.util.Properties file under the root dir, rewritten on every change.
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps each id's keys as text in a java.util.Properties file named after the id under the root
 * folder, read once per id and then cached; unlike MMKV's memory-mapped binary files, every put or
 * remove here rewrites the whole file.
 */
public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    /** Sets the folder that holds one file per id and returns it. A new folder drops the open instances. */
    public static synchronized String initialize(String rootDir) {
        if (!rootDir.equals(MMKV.rootDir)) {
            instances.clear();
        }
        new File(rootDir).mkdirs();
        MMKV.rootDir = rootDir;
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static synchronized MMKV mmkvWithID(String mmapID) {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV.initialize(rootDir) has not been called");
        }
        MMKV kv = instances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, mmapID + ".properties"));
            instances.put(mmapID, kv);
        }
        return kv;
    }

    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        String v = values.getProperty(key);
        return v == null ? defValue : Boolean.parseBoolean(v);
    }

    public synchronized int getInt(String key, int defValue) {
        String v = values.getProperty(key);
        if (v == null) return defValue;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** A null value removes the key, as with SharedPreferences. */
    public synchronized MMKV putString(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        save();
        return this;
    }

    public synchronized MMKV putBoolean(String key, boolean value) {
        values.setProperty(key, String.valueOf(value));
        save();
        return this;
    }

    public synchronized MMKV putInt(String key, int value) {
        values.setProperty(key, String.valueOf(value));
        save();
        return this;
    }

    public synchronized MMKV remove(String key) {
        values.remove(key);
        save();
        return this;
    }

    /** The store is its own editor; every put is already written. */
    public MMKV edit() {
        return this;
    }

    public void apply() {
    }

    public boolean commit() {
        return true;
    }

    /**
     * Writes to a .tmp file and renames it over the store, so a failed write throws
     * IllegalStateException and leaves the old file in place.
     */
    private void save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("cannot replace " + file);
        }
    }
}
