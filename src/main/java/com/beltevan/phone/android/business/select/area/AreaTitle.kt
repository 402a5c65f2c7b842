/*
 * Header row carrying the text of one section title.
 */
package com.beltevan.phone.android.business.select.area

class AreaTitle(
    val title: String,
) : AreaSection() {
    override val isHeader: Boolean = true

}
