/*
 * Builds the CourseApi service through ApiFactory once, on first access.
 */
package com.beltevan.phone.android.business.course

import app.net.ApiFactory

object CourseRepository {
    val courseService: CourseApi by lazy {
        ApiFactory.create(CourseApi::class.java)
    }
}
