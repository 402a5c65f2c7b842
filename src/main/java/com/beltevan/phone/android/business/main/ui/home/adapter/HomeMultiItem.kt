/*
 * Wraps one home-feed entry for the multi-type adapter; itemType picks the layout, and spanSize
 * and ItemData are read through getters.
 */
package com.beltevan.phone.android.business.main.ui.home.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.beltevan.phone.android.business.main.ui.home.data.ItemData

class HomeMultiItem(override val itemType: Int, private val spanSize: Int, private val itemEntity: ItemData) :
    MultiItemEntity {
    fun getItemData(): ItemData {
        return itemEntity
    }

    fun getSpanSize(): Int {
        return spanSize
    }

}
