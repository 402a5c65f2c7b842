/*
 * Displays subjects as title rows and highlights the row whose id matches one remembered
 * selection. Changing that selection redraws every row, so the previous highlight clears.
 */
package com.beltevan.phone.android.business.select.target

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.select.SubjectEntity

class SelectTargetAdapter(private val entities: MutableList<SubjectEntity>):
    BaseQuickAdapter<SubjectEntity, BaseViewHolder>(R.layout.item_select_target_item, entities) {

    private var selectedId: Int? = null

    protected override fun convert(helper: BaseViewHolder, item: SubjectEntity) {
        helper.getView<TextView>(R.id.tvName).let {
            // While no selection is set, the null check keeps every row unhighlighted.
            it.isSelected = selectedId != null && item.id == selectedId

            it.text = item.title

        }
    }

    fun updateSelectedId(id: Int?) {
        selectedId = id
        // A full refresh is used because the previously highlighted row's position is not tracked.
        notifyDataSetChanged()
    }

}
