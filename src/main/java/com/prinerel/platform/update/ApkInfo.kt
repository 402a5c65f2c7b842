package com.prinerel.platform.update

import java.io.Serializable

data class ApkInfo(
    /**
     * versionName
     */
    val versionName: String,
    /**
     * packageName
     */
    val packageName: String,
    /**
     * apk download url
     */
    val apkUrl: String,
    /**
     * title
     */
    val title: String,
    /**
     * content
     */
    val content: String,
    /**
     * image url
     */
    val imageUrl: String

) : Serializable
