/*
 * Renders one home page floor: an optional title row above a list of items in a single
 * RecyclerView. setData is the entry point: it fills the title when the floor asks for it, then
 * shows picture floors as a horizontal strip and wraps every other supported type into
 * HomeMultiItem layouts in a two-column grid. Both kinds of binding attach a click listener that
 * passes the tapped item's data and the floor's item type to openItemUrl. openItemUrl uses the
 * item's own app_url if it has one and otherwise builds a detail route from the type and the item
 * id. The layout is inflated in init, so the findViewById lookups work as soon as the view is
 * constructed.
 */
package com.beltevan.phone.android.business.main.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.main.ui.home.adapter.HomeMultiItem
import com.beltevan.phone.android.business.main.ui.home.adapter.HomeMultiItemAdapter
import com.beltevan.phone.android.business.main.ui.home.adapter.ImageOnlyAdapter
import com.beltevan.phone.android.business.main.ui.home.data.Floor
import com.beltevan.phone.android.business.main.ui.home.data.ItemData
import com.beltevan.phone.android.ui.helper.dpToPx
import com.beltevan.phone.android.jump.JumpManager

class HomeModuleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // Attaching to this view makes the layout's children part of this ConstraintLayout, so
        // every findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.home_module_view, this, true)
    }

    /**
     * 条目点击：有 app_url 时直接跳转，否则按条目类型拼接路由后跳转
     */
    private fun openItemUrl(context: Context, itemEntity: ItemData, itemType: String) {
        val url = itemEntity.app_url
        // Null and empty both count as no app_url; a present app_url wins over any type-based
        // route.
        if (!url.isNullOrEmpty()) {
            JumpManager.open(context, url)
            return
        }

        // course, offlineCourse, video and article items get a detail route carrying the item id,
        // so a course with id 42 opens the course detail with id=42; pic, exams and any other type
        // keep the url value as it is.
        val result = when (itemType) {
            "course" -> "ngk://app.example/home/courseDetail?id=${itemEntity.id}"
            "offlineCourse" -> "ngk://app.example/course/offlineCourseDetail?id=${itemEntity.id}"
            "video" -> "ngk://app.example/course/videoDetail?id=${itemEntity.id}"
            "article" -> "ngk://app.example/article/articleDetail?id=${itemEntity.id}"
            "pic", "exams" -> url
            else -> url
        }
        JumpManager.open(context, result)
    }

    private fun setTitleView(floor: Floor) {
        findViewById<View>(R.id.titleContainer)?.visibility = View.VISIBLE
        // The more group follows show_more, and its text is replaced only when more_text is
        // non-empty, so the layout's default text stays otherwise.
        findViewById<Group>(R.id.groupMore)?.visibility =
            if (floor.show_more) View.VISIBLE else View.GONE
        if (!floor.more_text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvMore)?.apply {
                text = floor.more_text
            }
        }

        // A title picture takes precedence over a text title and hides the title line; with
        // neither set, the title views keep their layout state.
        if (!floor.title_pic_url.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.ivTitleLine)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivTitle)?.apply {
                visibility = View.VISIBLE
                Glide.with(this).load(floor.title_pic_url).into(this)
            }
        } else if (!floor.title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvTitle)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.ivTitleLine)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tvTitle)?.apply {
                text = floor.title
            }
        }
    }


    fun setData(floor: Floor) {
        if (floor.show_title) {
            setTitleView(floor)
        }
        // Picture floors bind a horizontal strip, and a null dataList binds an empty list.
        if (floor.item_type == "pic") {
            bindPicList(floor.dataList?.toList() ?: arrayListOf(), floor.item_type)
        } else {
            val items = mutableListOf<HomeMultiItem>()
            floor.dataList?.forEach {
                // Each entry gets a layout and a number: 2 for exams, article and course, and 1
                // for offlineCourse and video. Entries of any other type are dropped, so such a
                // floor binds an empty grid.
                val item = when (floor.item_type) {
                    "exams" -> {
                        HomeMultiItem(
                            R.layout.home_item_only_img_big,
                            2,
                            it
                        )
                    }
                    "article" -> {
                        HomeMultiItem(
                            R.layout.home_item_article,
                            2,
                            it
                        )
                    }
                    "offlineCourse" -> {
                        HomeMultiItem(
                            R.layout.home_item_offline_course,
                            1,
                            it
                        )
                    }
                    "course" -> {
                        HomeMultiItem(
                            R.layout.home_item_course,
                            2,
                            it
                        )
                    }
                    "video" -> {
                        HomeMultiItem(
                            R.layout.home_item_video,
                            1,
                            it
                        )
                    }
                    else -> null
                }
                if (item != null) {
                    items.add(item)
                }
            }
            bindGridList(items, floor.item_type)
        }


    }

    /**
     * Only the more group is toggled; the title views are left as they are.
     */
    fun setTitleVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<Group>(R.id.groupMore)?.visibility = View.VISIBLE
        } else {
            findViewById<Group>(R.id.groupMore)?.visibility = View.GONE
        }
    }

    fun bindPicList(list: List<ItemData>, itemType: String) {
        findViewById<RecyclerView>(R.id.rvList)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The adapter gets its own mutable copy of the list.
            val adapter = ImageOnlyAdapter(list.toMutableList())
            adapter.setOnItemClickListener(PicItemClickListener(adapter, this@HomeModuleView, itemType))
            setAdapter(adapter)
        }
    }

    fun bindGridList(list: List<HomeMultiItem>, itemType: String) {
        findViewById<RecyclerView>(R.id.rvList)?.apply {
            (this.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = dpToPx(8)
            (this.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = dpToPx(8)
            layoutManager = GridLayoutManager(context, 2)
            val adapter = HomeMultiItemAdapter(list.toMutableList())
            // Each position's span comes from its item's getSpanSize(), so in the two-column grid
            // a span of 2 fills a row and a span of 1 takes half. The lookup reads the list passed
            // in, which matches the adapter's copy position for position.
            adapter.setGridSpanSizeLookup(object : GridSpanSizeLookup {
                override fun getSpanSize(
                    gridLayoutManager: GridLayoutManager, viewType: Int, position: Int
                ): Int {
                    val item = list[position]
                    return item.getSpanSize()
                }
            })
            //点击事件 跳转
            adapter.setOnItemClickListener(
                GridItemClickListener(
                    adapter,
                    this@HomeModuleView,
                    list,
                    itemType
                )
            )

            setAdapter(adapter)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Turning off nested scrolling keeps the inner list out of the parent's nested scroll, so
        // the enclosing scroller moves instead.
        findViewById<RecyclerView>(R.id.rvList)?.isNestedScrollingEnabled = false
    }

    /**
     * Being nested in HomeModuleView, the listener may call its private openItemUrl, and it holds
     * the view and the adapter through explicit fields.
     */
    private class PicItemClickListener(
        private val imageAdapter: ImageOnlyAdapter,
        private val homeModuleView: HomeModuleView,
        private val itemType: String
    ) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // The item comes from the adapter stored at construction rather than from the
            // callback's adapter parameter.
            val item = imageAdapter.getItem(position)
            val context = homeModuleView.context
            homeModuleView.openItemUrl(context, item, itemType)
        }
    }

    private class GridItemClickListener(
        private val multiItemAdapter: HomeMultiItemAdapter,
        private val homeModuleView: HomeModuleView,
        private val list: List<HomeMultiItem>,
        private val itemType: String
    ) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val item = multiItemAdapter.getItem(position)
            val context = homeModuleView.context
            // The HomeMultiItem is unwrapped back to its ItemData, which is routed with the
            // floor's item type.
            homeModuleView.openItemUrl(context, item.getItemData(), itemType)
        }
    }
}
