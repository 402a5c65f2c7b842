/*
 * Non-header row wrapping one province; its id drives selection.
 */
package com.beltevan.phone.android.business.select.area

import com.beltevan.phone.android.business.select.ProvinceEntity

class AreaEntity(
    val provinceEntity: ProvinceEntity
) : AreaSection() {

    override val isHeader: Boolean = false
}
