/*
 * Course page payload: categories that become tabs, plus video adverts.
 */
package com.beltevan.phone.android.business.main.ui.course

import java.io.Serializable

data class CoursePageEntity(
    val categorys: List<Category>,
    val videos: List<VideoAdvert>
) : Serializable
