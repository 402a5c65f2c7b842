/*
 * Checks CouponEntity.canUseFor using one helper that varies only the use type, the used flag and
 * the end time. By default the helper builds an unused coupon whose end lies well ahead.
 */
package com.beltevan.phone.android.business.pay

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Which coupons an order may pick. */
class CouponEntityTest {
    private fun coupon(useType: String, used: Boolean = false, end: String = "2099-12-31 23:59:59") =
        CouponEntity(10.0, 1801, "", Any(), 1, used, 1001, 0.0, Any(), "", useType, "2024-01-01 00:00:00", end)

    @Test
    fun onlyAnUnusedUnexpiredCouponOfTheOrdersTypeOrOfAllTypesFits() {
        assertTrue(coupon("goods").canUseFor("goods"))
        assertTrue(coupon("all").canUseFor("vip"))
        assertFalse(coupon("course").canUseFor("goods"))
        assertFalse(coupon("goods", used = true).canUseFor("goods"))
        // An end time already past makes a coupon unfit even when its type and used flag would
        // allow it.
        assertFalse(coupon("goods", end = "2021-01-31 23:59:59").canUseFor("goods"))
    }
}
