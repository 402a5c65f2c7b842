/*
 * A course lesson that acts as a tree node whose children are its videos.
 */
package com.beltevan.phone.android.business.course

import com.chad.library.adapter.base.entity.node.BaseNode

import java.io.Serializable

data class Lesson(
        val course_id: String, val cover: String, val id: String,val title: String, val videos: List<Video>?) : BaseCourseNode(), Serializable {
    override val childNode: MutableList<BaseNode>?
        get() {
            // Copies videos into a new list on each read; a null videos list means no children.
            val result: MutableList<BaseNode> = videos?.toMutableList() ?: return null
            return result
        }
}
