/*
 * Declares a Retrofit GET for the course page as a suspend call returning the page wrapped in
 * BaseResponse.
 */
package com.beltevan.phone.android.business.main.ui.course

import com.beltevan.phone.android.base.BaseResponse

import retrofit2.http.GET

interface CoursePageService {
    @GET("/school/pages/course")
    suspend fun fetchCoursePage(): BaseResponse<CoursePageEntity>
}
