/*
 * Serializable province record; a positive order value marks it as a hot province.
 */
package com.beltevan.phone.android.business.select

import java.io.Serializable

data class ProvinceEntity(val id: Int, val name: String, val first_letter: String? = null, val order_value: Int? = null) : Serializable {
    /**
     * The elvis binds before the comparison, so a null order value counts as zero and is never
     * hot.
     */
    val isHotProvince: Boolean
        get() = order_value ?: 0 > 0
}
