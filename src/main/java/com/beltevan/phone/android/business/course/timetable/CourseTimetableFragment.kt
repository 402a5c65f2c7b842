/*
 * Shows a course's chapters and videos as an expandable list, driven by a CourseDetailViewModel
 * shared with the host activity. onViewCreated attaches the adapter and a video click handler,
 * then onActivityCreated, which runs after it, registers the observers. Each lesson list replaces
 * the adapter content, and each access value sets the purchased flag on the video provider before
 * a full redraw. A tapped video is marked to autoplay and published back through the view model to
 * whatever plays it. Observers are bound to the view lifecycle, so they stop when the view is
 * destroyed.
 */
package com.beltevan.phone.android.business.course.timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.course.CourseDetailViewModel
import com.beltevan.phone.android.business.course.Video
import com.beltevan.phone.android.business.course.timetable.adapter.TimetableAdapter

class CourseTimetableFragment : BaseFragment() {
    /**
     * Scoped to the activity, so this fragment reads and writes the same instance as the other
     * screens of that activity.
     */
    private val courseViewModel by activityViewModels<CourseDetailViewModel>()
    private val timetableAdapter = TimetableAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = timetableAdapter
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(requireContext())
        timetableAdapter.sectionProvider.setOnItemClickListener { baseNode, _ ->
            (baseNode as? Video)?.let {
                it.isAutoPlay = true
                courseViewModel.getDefVideoLiveData().setValue(it)//设置当前播放的课程
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        courseViewModel.getLessonsLiveData().observe(viewLifecycleOwner) {//获取课程列表，显示课程目录
            timetableAdapter.setList(it)
        }
        courseViewModel.getAccessLiveData().observe(viewLifecycleOwner) {//课程权限，更新观看权限，显示 lock 图标
            // setPurchased only stores the flag. Rows keep their old lock icon and try-out tag
            // until the full refresh below rebinds them. That refresh is skipped when getAdapter()
            // returns null.
            timetableAdapter.sectionProvider.setPurchased(it)
            timetableAdapter.sectionProvider.getAdapter()?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_course_timetable, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
