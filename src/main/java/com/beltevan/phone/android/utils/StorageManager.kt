/*
 * A process-wide holder that initializes MMKV with a root under the app's files directory on first
 * use and returns default or named stores. getOrCreate keeps the first context it receives and
 * ignores contexts from later calls.
 */
package com.beltevan.phone.android.utils

import android.content.Context
import com.tencent.mmkv.MMKV

class StorageManager(private val context: Context) {
    private var isInitialized = false

    companion object {
        @Volatile private var instance: StorageManager? = null

        fun getOrCreate(context: Context): StorageManager {
            return instance ?: synchronized(this) {
                // Double-checked locking on the volatile field lets concurrent first calls create
                // a single instance.
                instance ?: StorageManager(context).also { instance = it }
            }
        }
    }

    private fun ensureInitialized(context: Context) {
        if (!isInitialized) {
            initialize(context)
        }
    }

    fun getDefaultMMKV(): MMKV {
        // Uses the context stored at construction, so these getters work even if initialize was
        // never called.
        ensureInitialized(context)
        return MMKV.defaultMMKV()
    }

    /** 获取默认实例 */
    fun getRawDefaultMMKV(): MMKV {
        // Skips initialization, so MMKV must already have been initialized through another method.
        return MMKV.defaultMMKV()
    }

    /** 初始化方法 */
    fun initialize(context: Context) {
        if (isInitialized) return
        val appContext = context.applicationContext
        val rootDir = appContext.filesDir.absolutePath + "/mmkv"
        MMKV.initialize(rootDir)
        isInitialized = true
    }

    fun getMMKV(mmapID: String): MMKV {
        ensureInitialized(context)
        return MMKV.mmkvWithID(mmapID)
    }
}
