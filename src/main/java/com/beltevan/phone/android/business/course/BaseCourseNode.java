package com.beltevan.phone.android.business.course;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;

/**
 * A node of the course timetable: a lesson (expandable, with its videos as children) or a video
 * (a leaf, marked when it is the last of its lesson).
 */
public abstract class BaseCourseNode extends BaseExpandNode {
    public boolean lastNode = false;
}
