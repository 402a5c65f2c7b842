package com.beltevan.phone.android.business.course.timetable.adapter

import com.beltevan.phone.android.business.course.Lesson
import com.beltevan.phone.android.business.course.Video

class TimetableAdapter : com.chad.library.adapter.base.a() {
    private val chapterProvider = ChapterProvider()
    val sectionProvider = SectionProvider()

    init {
        A0(chapterProvider)
        A0(sectionProvider)
    }

    /**
     * These values must equal the providers' h(). Any other node gets -1, which neither provider
     * claims.
     */
    override fun x0(data: List<out com.chad.library.adapter.base.e.c.b>, i: Int): Int {
        val node = data[i]
        return if (node is Lesson) {
            1
        } else {
            if (node is Video) 2 else -1
        }
    }
}
