/*
 * Holds the chosen environment and the base API and H5 URLs for the process, computed once by
 * init. The environment defaults to Release, and in debug builds a stored alias may replace it.
 * Both URLs then start empty: debug builds may take the H5 URL from preferences, and every build
 * takes the API URL from them. Reading any property before init throws.
 */
package com.beltevan.phone.android.application.base

import android.content.Context
import kotlin.properties.Delegates

object ServerConfig {
    var environment: Environment by Delegates.notNull()
    var BASE_API_URL: String by Delegates.notNull()
    var BASE_H5_URL: String by Delegates.notNull()
    private var initialized = false

    private fun loadEnvironmentFromPrefs(context: Context) {
        // Outside debug builds any stored environment is ignored and Release stays.
        if (!AppEnvironment.isDebug) {
            return
        }
        val prefs = context.getSharedPreferences("prefs_env_host", Context.MODE_PRIVATE)
        val value = prefs.getString("environment", null)
        if (value.isNullOrBlank()) {
            return
        }
        // An alias that matches no entry leaves the default environment in place.
        val env = Environment.valueOfAlias(value)
        if (env != null) {
            environment = env
        }
    }

    private fun loadH5UrlFromPrefs(context: Context) {
        if (!AppEnvironment.isDebug) {
            return
        }
        val prefs = context.getSharedPreferences("prefs_env_host", Context.MODE_PRIVATE)
        val value = prefs.getString("base_h5_url", null)
        if (value.isNullOrBlank()) {
            return
        }
        BASE_H5_URL = value
    }

    /**
     * The API host is not built in: the setting base_api_url (same preferences) points the app at
     * a server, in every build.
     */
    private fun loadApiUrlFromPrefs(context: Context) {
        val prefs = context.getSharedPreferences("prefs_env_host", Context.MODE_PRIVATE)
        val value = prefs.getString("base_api_url", null)
        if (value.isNullOrBlank()) {
            return
        }
        BASE_API_URL = value
    }

    private fun defaultEnvironment(): Environment {
        return Environment.Release
    }

    fun init(context: Context) {
        if (initialized) {
            return
        }
        environment = defaultEnvironment()
        loadEnvironmentFromPrefs(context)
        // Every branch assigns the same values, so the chosen environment does not change the URLs
        // here.
        when (environment) {
            Environment.Local, Environment.Staging, Environment.Release -> {
                BASE_API_URL = ""
                BASE_H5_URL = ""
            }
        }
        // Preference overrides must follow the when block, which would otherwise overwrite them.
        loadH5UrlFromPrefs(context)
        loadApiUrlFromPrefs(context)
        // Set last, so repeated calls return early and keep the first values.
        initialized = true
    }
}
