package com.beltevan.phone.android.business.main.ui.mine

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.feature.user.UserEntity
import retrofit2.y.a
import retrofit2.y.b
import retrofit2.y.f
import retrofit2.y.o
import retrofit2.y.t

interface MineApi {

    @f("/school/pages/my")
    suspend fun getMineInfo(): BaseResponse<MineEntity>

    @f("/goods/other/myAddrs")
    suspend fun getMyAddress(@t("offset") offset: Int, @t("limit") limit:Int=20): BaseResponse<List<AddressEntity>>

    @f("/school/knowl/myLikedArticle")
    suspend fun myLikedArticle(@t("offset") offset: Int, @t("limit")  limit:Int=20): BaseResponse<List<ArticleDetailEntity>>

    @f("/school/knowl/myLikedCourse")
    suspend fun myLikedCourse(@t("offset") offset: Int,@t("limit") limit:Int=20): BaseResponse<List<CourseDetailEntity>>

    @b("/goods/other/addr")
    suspend fun deleteAddress(@t("id") id: Int?):BaseResponse<Any>

    @o("/goods/other/addr")
    suspend fun addAddress(@a addressEntity: AddressEntity):BaseResponse<Any>

    @o("/member/client/updateMemberInfo")
    suspend fun updateMemberInfo(@a userEntity: UserEntity):BaseResponse<UserEntity>
}
