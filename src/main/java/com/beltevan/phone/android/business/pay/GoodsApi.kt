/*
 * Retrofit endpoints for goods, VIP goods, orders, coupons and cd-keys. Each call is a suspend
 * function returning a BaseResponse, which callers unwrap with getDataSafe or isSuccess. The paged
 * lists take an offset with limit defaulting to 20. That is why the list screens treat fewer than
 * 20 items as the last page.
 */
package com.beltevan.phone.android.business.pay

import com.beltevan.phone.android.base.BaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GoodsApi {

    @GET("/goods/goodsList")
    suspend fun getGoodsList(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<GoodsEntity>>

    @GET("/goods/goodsDetail")
    suspend fun getGoodsDetail(@Query("id") id: Int): BaseResponse<GoodsDetailEntity>

    @GET("/goods/vipGoodsList")
    suspend fun getVipGoodsList(): BaseResponse<List<VipGoodsEntity>>

    /**
     * type picks which orders are listed; offset and limit page them like the other lists.
     */
    @GET("/goods/order/list")
    suspend fun queryOrders(@Query("type") type: String, @Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<OrderEntity>>

    @POST("/goods/order/create")
    suspend fun createOrder(@Body body: CreateOrderBody): BaseResponse<CreateOrderResponse>

    @POST("/goods/order/close")
    suspend fun closeOrder(@Body body: CloseOrderBody): BaseResponse<Any>

    @GET("/goods/coupon/list")
    suspend fun getCouponList(@Query("offset") offset: Int, @Query("limit") limit: Int = 20): BaseResponse<List<CouponEntity>>

    @POST("/goods/cdkey/exchange")
    suspend fun useCdKey(@Body body: CdKeyBody): BaseResponse<Any>
}
