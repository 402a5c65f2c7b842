package com.beltevan.phone.android.business.course;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A node of the course timetable: a lesson (expandable, with its videos as children) or a video
 * (a leaf, marked when it is the last of its lesson).
 */
public abstract class BaseCourseNode extends BaseExpandNode {
    public boolean lastNode = false;

    @Nullable
    @Override
    public abstract List<BaseNode> getChildNode();
}
