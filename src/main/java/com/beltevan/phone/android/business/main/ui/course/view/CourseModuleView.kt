/*
 * Shows one Floor as an optional title row above a RecyclerView. setData is the entry point. It
 * fills the title only when show_title is set. It then picks a layout by item_type: "pic" floors
 * get a horizontal list of the raw ItemData, and every other type gets a two-column grid of d_2
 * wrappers. In the grid, the adapter asks each wrapper how many columns it spans. setTitleVisible
 * can later switch groupMore between visible and invisible.
 */
package com.beltevan.phone.android.business.main.ui.course.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.ui.home.b.b
import com.beltevan.phone.android.business.main.ui.home.b.c_2
import com.beltevan.phone.android.business.main.ui.home.b.d_2
import com.beltevan.phone.android.business.main.ui.home.data.Floor
import com.beltevan.phone.android.business.main.ui.home.data.ItemData
import com.beltevan.phone.android.d.a.a.c
import kotlinx.android.synthetic.main.home_module_view.*

class CourseModuleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    init {
        initView()
    }

    private fun initView() {
        // Inflating with this as the root and attachToRoot true makes the layout's views children
        // of this ConstraintLayout, where the synthetic properties rvList, groupMore, ivTitle and
        // tvTitle look them up.
        LayoutInflater.from(context).inflate(R.layout.home_module_view, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        rvList.isNestedScrollingEnabled = false
    }

    fun setData(floor: Floor) {
        if (floor.show_title) {
            setTitleView(floor)
        }
        // "pic" floors skip the wrapping step and hand the ItemData list straight to the
        // horizontal adapter.
        if (floor.item_type == "pic") {
            setHorizontalScrollData(floor.data.toList())
        } else {
            // mapNotNull drops every item when item_type is not course, article or exams, so such
            // a floor shows an empty grid. Course items use a vertical layout with 1; article and
            // exams items use 2.
            val items = floor.data.mapNotNull {
                when (floor.item_type) {
                    "course" -> {
                        d_2(
                            R.layout.home_item_img_text_vertical, 1, it
                        )
                    }
                    "article" ->
                        d_2(
                            R.layout.home_item_img_text_horizontal_1, 2, it
                        )
                    "exams" ->
                        d_2(
                            R.layout.home_item_only_img_big, 2, it
                        )
                    else -> null
                }
            }
            setMultiItemData(items.toList())
        }
    }

    fun setHorizontalScrollData(list: List<ItemData>) {
        rvList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvList.adapter = b(
            list
        )
    }

    fun setMultiItemData(list: List<d_2>) {
        // The safe cast means the margins are skipped when rvList's layout params are not
        // MarginLayoutParams.
        val params = rvList.layoutParams as? ViewGroup.MarginLayoutParams
        params?.leftMargin = 8.c()
        params?.rightMargin = 8.c()
        // With two columns, an item spanning 2 fills a whole row and items spanning 1 sit in
        // pairs.
        rvList.layoutManager = GridLayoutManager(context, 2)
        rvList.adapter = c_2(list).apply {
            // Each item decides how many of the two grid columns it spans
            setGridSpanSizeLookup { _, _, position ->
                list[position].b()
            }
        }
    }

    fun setTitleView(floor: Floor) {
        // INVISIBLE hides groupMore but keeps its space, while GONE removes it from layout.
        // setTitleVisible only toggles between VISIBLE and INVISIBLE.
        groupMore.visibility = if (floor.show_more) {
            View.INVISIBLE
        } else {
            View.GONE
        }
        titleContainer.visibility = View.VISIBLE
        // A title picture wins over title text. If both are null or empty, the container is made
        // visible with neither view shown.
        if (!floor.title_pic_url.isNullOrEmpty()) {
            ivTitle.visibility = View.VISIBLE
            Glide.with(ivTitle)
                .load(floor.title_pic_url)
                .into(ivTitle)
        } else if (!floor.title.isNullOrEmpty()) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = floor.title
        }
    }

    fun setTitleVisible(visible: Boolean) {
        if (visible) {
            groupMore.visibility = View.VISIBLE
        } else {
            groupMore.visibility = View.INVISIBLE
        }
    }

}
