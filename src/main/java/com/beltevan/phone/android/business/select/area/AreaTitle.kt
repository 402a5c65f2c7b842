package com.beltevan.phone.android.business.select.area

/**
 * A section header row; it is bound with the title layout and convertHeader().
 */
class AreaTitle(
    val title: String,
) : AreaSection() {
    override fun isHeader(): Boolean {
        return isHeader
    }

    /**
     * Always true, so every title row uses the title layout.
     */
    private val isHeader: Boolean = true

}
