/*
 * Declares the Retrofit endpoints for course and video data. Each call is a suspend function that
 * returns a BaseResponse wrapper, so callers must run it inside a coroutine. The list endpoints
 * page with offset and limit, and limit defaults to 20; with the default size, the second page is
 * offset 20.
 */
package com.beltevan.phone.android.business.course

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import retrofit2.http.GET
import retrofit2.http.Query

interface CourseApi {
    @GET("/school/knowl/hotCourses")
    suspend fun getRecomCourses(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<CourseDetailEntity>>

    @GET("/school/knowl/courseDetail")
    suspend fun getCourseDetail(@Query("id") id: Int): BaseResponse<CourseDetailEntity>

    @GET("/school/knowl/offlineCourseList")
    suspend fun getOfflineCourseList(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<OfflineCourse>>

    @GET("/school/adres/videoCategorys")
    suspend fun getVideoCategories(): BaseResponse<List<VideoCategory>>

    @GET("/school/adres/subscribeVideos")
    suspend fun getSubscribeVideos(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<VideoAdvert>>

    @GET("/school/adres/hotVideos")
    suspend fun getHotVideos(
        @Query("id") id: Int?,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<VideoAdvert>>

    @GET("/school/adres/videoDetail")
    suspend fun getVideoDetail(@Query("id") id: Int): BaseResponse<BranchSchoolVideoEntity>

    /**
     * Takes a video id plus the same offset and limit paging as the other video lists.
     */
    @GET("/school/adres/itsVideos")
    suspend fun getAuthorAllVideo(@Query("id") id: Int,
                                  @Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<VideoAdvert>>
}
