/*
 * Whole home page payload: banners and floors always, stages possibly null.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import java.io.Serializable

data class HomePageResponse(
    val banners: List<Banner>,
    val floors: List<Floor>,
    val stages: List<Stage>?
) : Serializable
