/*
 * Retrofit suspend endpoints for the personal page: profile summary, addresses, liked articles and
 * courses, and member updates, each wrapped in BaseResponse.
 */
package com.beltevan.phone.android.business.main.ui.mine

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.feature.user.UserEntity
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MineApi {

    @GET("/school/pages/my")
    suspend fun getMineInfo(): BaseResponse<MineEntity>

    /**
     * Offset paging with a default page of 20; the liked-article and liked-course calls below page
     * the same way.
     */
    @GET("/goods/other/myAddrs")
    suspend fun getMyAddress(@Query("offset") offset: Int, @Query("limit") limit:Int=20): BaseResponse<List<AddressEntity>>

    @GET("/school/knowl/myLikedArticle")
    suspend fun myLikedArticle(@Query("offset") offset: Int, @Query("limit")  limit:Int=20): BaseResponse<List<ArticleDetailEntity>>

    @GET("/school/knowl/myLikedCourse")
    suspend fun myLikedCourse(@Query("offset") offset: Int,@Query("limit") limit:Int=20): BaseResponse<List<CourseDetailEntity>>

    /**
     * Delete and add share one path and differ only by HTTP verb; the id is sent as a query
     * parameter.
     */
    @DELETE("/goods/other/addr")
    suspend fun deleteAddress(@Query("id") id: Int?):BaseResponse<Any>

    @POST("/goods/other/addr")
    suspend fun addAddress(@Body addressEntity: AddressEntity):BaseResponse<Any>

    @POST("/member/client/updateMemberInfo")
    suspend fun updateMemberInfo(@Body userEntity: UserEntity):BaseResponse<UserEntity>
}
