/*
 * One episode of a course, usable both as a node in a course node tree and as a Serializable
 * record.
 */
package com.beltevan.phone.android.business.course

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

/**
 * 一集课程
 */
data class Video(
    val course_id: String,
    val cover: String,
    val duration: Double,
    val id: String,
    val is_demo: Boolean, // 是否是预览
    val lesson_id: String,
    val show_play_count: Double,
    val title: String,
    val video_url: String
) : BaseCourseNode(), Serializable {

    /**
     * Always null, so an episode never has children.
     */
    override val childNode: MutableList<BaseNode>? = null

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isAutoPlay = false
}
