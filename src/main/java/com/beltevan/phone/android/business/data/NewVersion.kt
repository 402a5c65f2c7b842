/*
 * Holds a version string together with its update log and a URL.
 */
package com.beltevan.phone.android.business.data

import java.io.Serializable

data class NewVersion(
    val update_log: String,
    val url: String,
    val version: String
) : Serializable
