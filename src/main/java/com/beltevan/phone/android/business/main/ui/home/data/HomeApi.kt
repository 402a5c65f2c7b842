/*
 * Declares the Retrofit calls for the home screen: one loads the home page, optionally filtered by
 * province and subject (a null id drops that query parameter), and one pages through the courses
 * for a tag.
 */
package com.beltevan.phone.android.business.main.ui.home.data

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.course.CourseDetailEntity
import retrofit2.http.GET
import retrofit2.http.Query

interface HomeApi {
    @GET("/school/pages/home")
    suspend fun getHomePage(
        @Query("province_id") provinceId: Int?,
        @Query("subject_id") subjectId: Int?
    ): BaseResponse<HomePageResponse>

    /**
     * offset and limit page through the list; limit is 20 unless the caller passes another value.
     */
    @GET("/school/knowl/tagCourseList")
    suspend fun getCourseByTag(
        @Query("id") id: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<CourseDetailEntity>>
}
