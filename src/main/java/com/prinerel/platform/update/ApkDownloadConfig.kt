/*
 * Holds the file name and notification title used when an update APK is downloaded.
 */
package com.prinerel.platform.update

data class ApkDownloadConfig(
    /**
     * apk下载.apk文件名
     */
    val fileName: String,

    /**
     * 下载通知栏标题
     */
    val downloadNotifyTitle: String
)
