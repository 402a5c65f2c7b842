package com.beltevan.phone.android.application.base

import android.content.Context
import kotlin.properties.Delegates

object ServerConfig {
    var environment: Environment by Delegates.notNull()
    var BASE_API_URL: String by Delegates.notNull()
    var BASE_H5_URL: String by Delegates.notNull()
    private var initialized = false

    private fun loadEnvironmentFromPrefs(context: Context) {
        if (!AppEnvironment.Debug.isDebug) {
            return
        }
        val prefs = context.getSharedPreferences("prefs_env_host", Context.MODE_PRIVATE)
        val value = prefs.getString("environment", null)
        if (value.isNullOrBlank()) {
            return
        }
        val env = Environment.valueOfAlias(value)
        if (env != null) {
            environment = env
        }
    }

    private fun loadH5UrlFromPrefs(context: Context) {
        if (!AppEnvironment.Debug.isDebug) {
            return
        }
        val prefs = context.getSharedPreferences("prefs_env_host", Context.MODE_PRIVATE)
        val value = prefs.getString("base_h5_url", null)
        if (value.isNullOrBlank()) {
            return
        }
        BASE_H5_URL = value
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
        when (environment) {
            Environment.Local, Environment.Staging, Environment.Release -> {
                BASE_API_URL = ""
                BASE_H5_URL = ""
            }
        }
        loadH5UrlFromPrefs(context)
        initialized = true
    }
}
