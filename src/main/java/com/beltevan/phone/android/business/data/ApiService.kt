/*
 * Declares the HTTP endpoints the app calls for exams, version checks, search, comments, likes,
 * shares, file upload and a service popup, as Retrofit annotations that Retrofit turns into real
 * requests. Every method is a suspend function, so callers must run it inside a coroutine. Each
 * call returns a BaseResponse that wraps the typed payload. POST methods send small data classes
 * such as LikeBody or CommentBody as the request body. List endpoints page by offset, with a limit
 * that defaults to 20 where it is exposed.
 */
package com.beltevan.phone.android.business.data

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.course.CourseDetailEntity

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * searchArticle and searchCourse hit the same search path and differ only in the default type
 * value and the entity the result is read into. Passing another type to either one would make the
 * result shape and the declared list type disagree.
 */
interface ApiService {

    /**
     * Paged by offset, 20 exams a page.
     */
    @GET("/school/knowl/examList")
    suspend fun getExamList(@Query("offset") offset: Int): BaseResponse<List<ExamEntity>>

    /**
     * Sends no parameters, so the request is identical for every caller.
     */
    @GET("/school/core/checkVersion")
    suspend fun checkUpdate(): BaseResponse<CheckUpdateResponse>

    /**
     * @param type:article course
     */
    @GET("/school/pages/search")
    suspend fun searchArticle(
        @Query("q") keyWord: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20,
        @Query("type") type: String = "article"
    ): BaseResponse<List<ArticleDetailEntity>>

    /**
     * @param type:article course
     */
    @GET("/school/pages/search")
    suspend fun searchCourse(
        @Query("q") keyWord: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20,
        @Query("type") type: String = "course"
    ): BaseResponse<List<CourseDetailEntity>>

    /**
     * 获取评论列表
     * @param product_type: article
     */
    @GET("/school/core/commentList")
    suspend fun getCommentList(
        @Query("product_type") product_type: String,
        @Query("product_id") product_id: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int = 20,
    ): BaseResponse<List<Comment>>

    /**
     * 提交评论
     */
    @POST("/school/core/commitComment")
    suspend fun commitComment(@Body commentBody: CommentBody): BaseResponse<Comment>

    /**
     * 文章、课程 点赞
     * product_type: article  course
     */
    @POST("/school/core/giveLike")
    suspend fun giveLike(@Body likeBody: LikeBody): BaseResponse<Any>

    /**
     * 取消点赞/取消收藏
     * product_type: article  course
     */
    @POST("/school/core/cancelLike")
    suspend fun cancelLike(@Body likeBody: LikeBody): BaseResponse<Any>

    /**
     * Like giveLike and cancelLike, this returns BaseResponse<Any>, so callers can only inspect
     * the wrapper, not a typed payload.
     */
    @POST("/school/core/clickShare")
    suspend fun clickShare(@Body clickShareBody: ClickShareBody): BaseResponse<Any>

    //上传文件
    @Multipart
    @POST("/member/upload/file")
    suspend fun uploadFile(@Part part: List<MultipartBody.Part>): BaseResponse<UploadFileResponse>

    /**
     * Takes no parameters and reads the popup payload into ServicePopupEntity.
     */
    @GET("/school/adres/popup")
    suspend fun getServicePopup(): BaseResponse<ServicePopupEntity>
}
