/*
 * Node adapter for the timetable that registers the chapter and video providers and picks each
 * row's provider by node class: Lesson rows get type 1 and Video rows get type 2.
 */
package com.beltevan.phone.android.business.course.timetable.adapter

import com.beltevan.phone.android.business.course.Lesson
import com.beltevan.phone.android.business.course.Video

class TimetableAdapter : com.chad.library.adapter.base.BaseNodeAdapter() {
    private val chapterProvider = ChapterProvider()
    /**
     * Public so the fragment can set the purchased flag and the click listener.
     */
    val sectionProvider = SectionProvider()

    init {
        addNodeProvider(chapterProvider)
        addNodeProvider(sectionProvider)
    }

    /**
     * These values must equal the providers' itemViewType. Any other node gets -1, which neither
     * provider claims.
     */
    override fun getItemType(data: List<com.chad.library.adapter.base.entity.node.BaseNode>, i: Int): Int {
        val node = data[i]
        return if (node is Lesson) {
            1
        } else {
            if (node is Video) 2 else -1
        }
    }
}
