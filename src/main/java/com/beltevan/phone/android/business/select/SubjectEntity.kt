/*
 * A subject option with an id and a display title, Serializable so it can be put into a Bundle.
 */
package com.beltevan.phone.android.business.select

import java.io.Serializable

data class SubjectEntity(
    val id: Int,
    val title: String,
) : Serializable
