package com.beltevan.phone.android.business.pay

import com.beltevan.phone.android.utils.DateUtil
import java.io.Serializable
import java.util.Date

/**
 * 优惠券
 */
data class CouponEntity(
    val amount: Double,
    val coupon_id: Int,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val is_used: Boolean,
    val mem_id: Int,
    val min_point: Double,
    val order_id: Any,
    val title: String,
    val use_type: String, // "course"  goods

    val valid_begin: String, // 开始时间
    val valid_end: String // 结束时间
) : Serializable {



    /**
     * 使用范围的说明
     */
    val userTypeIntro: String
        get() {
            // Matching is exact and case-sensitive; any other value, such as "Course", falls into
            // the unknown-type text.
            return when (use_type) {
                USE_TYPE_COURSE -> "仅课程商品可用"
                USE_TYPE_ALL -> "通用"
                USE_TYPE_VIP -> "仅VIP商品可用"
                USE_TYPE_GOODS -> "仅普通商品通用"
                else -> "未知类型优惠券"
            }
        }

    /**
     * valid_end must match "yyyy-MM-dd HH:mm:ss"; the coupon counts as overdue only once the
     * current time is strictly after that moment.
     */
    fun isOverdue(): Boolean {
        val endData = DateUtil.parseDate(valid_end, "yyyy-MM-dd HH:mm:ss")
        return Date().after(endData)
    }

    /**
     * Whether an order of this product type may take the coupon: its use type is all or that type,
     * and it is neither used nor overdue.
     */
    fun canUseFor(productType: String?): Boolean =
        (use_type == USE_TYPE_ALL || use_type == productType) && !is_used && !isOverdue()

    /**
     * 枚举值
     */
    companion object {
        //使用范围，all 为通用，course 为课程，goods 为普通商品，vip 为VIP商品
        const val USE_TYPE_ALL = "all"
        const val USE_TYPE_COURSE = "course"
        const val USE_TYPE_GOODS = "goods"
        const val USE_TYPE_VIP = "vip"
    }
}
