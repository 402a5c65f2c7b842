/*
 * Serializable login result holding the member info and the session token.
 */
package com.beltevan.phone.android.business.login

import com.beltevan.phone.android.feature.user.UserEntity
import java.io.Serializable

data class LoginResponse(
    val mem_info: UserEntity,
    val token: String,
): Serializable
