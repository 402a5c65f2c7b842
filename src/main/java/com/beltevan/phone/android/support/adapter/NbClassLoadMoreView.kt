/*
 * Supplies the load-more footer for a list adapter built on BaseRecyclerViewAdapterHelper.
 * getRootView inflates one layout, and the other getters return the loading, fail, end and
 * complete child views from it, so the base class can switch between them by load state. The only
 * thing that varies is the end text. It is picked from the DataType given to the constructor and
 * written into tvEnd each time the complete view is requested.
 */
package com.beltevan.phone.android.support.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R

class NbClassLoadMoreView(private val dataType: DataType) : BaseLoadMoreView() {
    enum class DataType {
        Course,
        Article
    }

    /**
     * The when has no else branch, so adding a DataType constant fails to compile until it gets
     * its own string here.
     */
    private fun getEndTextRes(): Int {
        return when (dataType) {
            DataType.Article -> R.string.load_more_end_article
            DataType.Course -> R.string.load_more_end_course
        }
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getRootView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.item_nb_base_load_more_view)
    }

    /**
     * The text is set on every call rather than once, so a recycled holder always shows the text
     * for this instance's DataType.
     */
    override fun getLoadComplete(holder: BaseViewHolder): View {
        holder.setText(R.id.tvEnd, getEndTextRes())
        return holder.getView(R.id.load_more_load_complete_view)
    }
}
