/*
 * Carries an update-check result: whether a new version exists, whether it is forced, and its
 * details.
 */
package com.beltevan.phone.android.business.data

import java.io.Serializable

data class CheckUpdateResponse(
    val has_new_version: Boolean,
    val is_forced: Boolean,
    val new_version: NewVersion
) : Serializable
