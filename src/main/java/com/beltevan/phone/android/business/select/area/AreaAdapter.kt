/*
 * Binds the area grid: header rows show a section title, and other rows show a province name. The
 * adapter keeps one selected province id. setSelectedId stores it and redraws the list, and
 * convert marks a row selected when its province id matches.
 */
package com.beltevan.phone.android.business.select.area

import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R

class AreaAdapter(list: MutableList<AreaSection>) : BaseSectionQuickAdapter<AreaSection, BaseViewHolder>(
    R.layout.item_select_area_title,
    R.layout.item_select_area_item,
    list
) {
    /**
     * Null means no row is marked selected.
     */
    private var selectedId: Int? = null
    override fun convert(helper: BaseViewHolder, item: AreaSection) {
        when (item) {
            is AreaEntity -> {
                helper.getView<TextView>(R.id.tvName).apply {
                    text = item.provinceEntity.name
                    isSelected = item.provinceEntity.id == selectedId
                }
            }
            else -> {}
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: AreaSection) {
        when (item) {
            is AreaTitle -> {
                helper.setText(R.id.tvTitle, item.title)
            }
            else -> {}
        }
    }

    fun setSelectedId(id: Int?) {
        this.selectedId = id
        // A full refresh clears the previously selected row as well as marking the new one.
        notifyDataSetChanged()
    }

}
