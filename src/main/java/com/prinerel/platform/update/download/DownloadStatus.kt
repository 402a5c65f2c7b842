package com.prinerel.platform.update.download

/**
 * One DownloadManager row, as read by ApkDownloader.queryDownloadStatus. status 0 matches no
 * DownloadManager status.
 */
class DownloadStatus {
    var id: Long = 0
    var bytesSoFar: Int = 0
    var totalSize: Int = 0
    var status: Int = 0
    var localPath: String = ""
}
