/*
 * Adds query parameters to a URL, but only for keys the URL does not already carry.
 */
package com.beltevan.phone.android.utils

import android.net.Uri

fun appendQueryParameters(url: String, params: Map<String, Any?>): String {
    val builder = Uri.parse(url).buildUpon()
    params.forEach { (key, value) ->
        if (!hasQueryParameter(url, key)) {
            // A null value becomes an empty value. For example, a URL ending in ?x=1 with x=2 and
            // y=null ends in ?x=1&y=.
            builder.appendQueryParameter(key, value?.toString() ?: "")
        }
    }
    return builder.build().toString()
}

fun hasQueryParameter(url: String, key: String): Boolean = Uri.parse(url).queryParameterNames.contains(key)
