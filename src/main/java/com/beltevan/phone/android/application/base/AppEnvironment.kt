package com.beltevan.phone.android.application.base

/** The build variant: this build is the release one, so the debug-only tools and settings stay off. */
object AppEnvironment {
    const val isDebug = false
}
