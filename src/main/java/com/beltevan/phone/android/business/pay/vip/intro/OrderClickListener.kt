/*
 * Opens the order detail screen for one VIP goods item on click, passing its id and product type
 * vip.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.pay.VipGoodsEntity

class OrderClickListener(private val goods: VipGoodsEntity, private val fragment: VipCardIntroFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        ARouter.getInstance().build("/main/orderDetail")
            .withInt("productId", goods.id)
            .withString("productType", "vip")
            .navigation(fragment.requireActivity())
    }
}
