/*
 * Binds each AddressEntity to one item_address_list row and supplies the load-more support that
 * the list fragment drives page by page.
 */
package com.beltevan.phone.android.business.mine.address.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity

class AddressAdapter(list: MutableList<AddressEntity>) : BaseQuickAdapter<AddressEntity, BaseViewHolder>(R.layout.item_address_list, list), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AddressEntity) {
        holder.setText(R.id.tvName, item.name)
        holder.setText(R.id.tvPhone, item.phone)
        holder.setText(R.id.tvAddress, item.fullAddress)

        // setGone hides the view when passed true, so the default badge shows only for entries
        // whose is_default is set.
        holder.setGone(R.id.tvDefIcon, !item.is_default)
    }

}
