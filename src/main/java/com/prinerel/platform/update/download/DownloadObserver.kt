package com.prinerel.platform.update.download

import android.database.ContentObserver
import android.os.Handler

/**
 * Forwards each change of the downloads table to the handler as message 2016 (progress changed).
 */
class DownloadObserver(private val handler: Handler) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        handler.sendEmptyMessage(2016)
    }
}
