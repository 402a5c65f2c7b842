/*
 * Sealed base for the grid's rows: titles are headers and province rows are not.
 */
package com.beltevan.phone.android.business.select.area

import com.chad.library.adapter.base.entity.SectionEntity
import java.io.Serializable

sealed class AreaSection : Serializable, SectionEntity {
    /**
     * Delegates to the SectionEntity default, so the view type follows isHeader.
     */
    override val itemType: Int
        //这里使用getItemViewType()获取的就是此处自己设置的返回值
        get() = super.itemType

    abstract override val isHeader: Boolean

}
