/*
 * Builds one GoodsApi with ApiFactory the first time goodsService is read.
 */
package com.beltevan.phone.android.business.pay

import app.net.ApiFactory

object GoodsRepository {

    val goodsService: GoodsApi by lazy {
        ApiFactory.create(GoodsApi::class.java)
    }
}
