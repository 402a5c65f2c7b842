/*
 * Serializable pair of a route and a cover image URL for one home item.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import java.io.Serializable

data class ItemEntity(
    val route: String,
    val coverUrl: String,
) : Serializable
