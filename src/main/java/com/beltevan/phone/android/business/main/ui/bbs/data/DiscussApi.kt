/*
 * Retrofit interface for the discussion board: fetches a page of posts, submits a new post and
 * loads one post's detail, each as a suspend call returning a BaseResponse wrapper.
 */
package com.beltevan.phone.android.business.main.ui.bbs.data

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DiscussApi {

    @GET("/school/bbs/postList")
    suspend fun getPostList(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<DiscussEntity>>

    @POST("/school/bbs/post")
    suspend fun postDiscuss(@Body postDiscussBody: PostDiscussBody): BaseResponse<Any>

    @GET("/school/bbs/postDetail")
    suspend fun getPostDetail(@Query("id") id: Int): BaseResponse<DiscussDetailEntity>
}
