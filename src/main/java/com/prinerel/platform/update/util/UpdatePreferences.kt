/*
 * Reads and writes strings and longs in one private preferences file, which is opened again on
 * every call. Writes use apply, so they are queued and saved asynchronously rather than before the
 * method returns.
 */
package com.prinerel.platform.update.util

import android.content.Context

internal object UpdatePreferences {

    private const val KEY_SHARED_PREFERENCES = "PREFERENCE_UPDATE"

    fun putString(context: Context, key: String, value: String) {
        val editor = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getString(context: Context, key: String): String {
        return context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE).getString(key, "") ?: ""
    }

    fun putLong(context: Context, key: String, value: Long) {
        val editor = context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLong(context: Context, key: String): Long {
        return context.getSharedPreferences(KEY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE).getLong(key, 0)
    }
}
