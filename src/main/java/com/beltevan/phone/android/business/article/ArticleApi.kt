/*
 * Declares suspending Retrofit endpoints that fetch a paged article list and a single article's
 * detail, each wrapped in BaseResponse.
 */
package com.beltevan.phone.android.business.article

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface ArticleApi {

    @GET("/school/knowl/articleList")
    suspend fun getArticleList(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<List<ArticleDetailEntity>>

    /**
     * Sends id along with offset and limit; limit defaults to 20, as in the list call.
     */
    @GET("/school/knowl/articleDetail")
    suspend fun getArticleDetail(
        @Query("id") id: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20
    ): BaseResponse<ArticleDetailEntity>
}
