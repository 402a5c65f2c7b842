/*
 * Holds one course's detail for the detail screen. loadCourseDetail stores the entity and fans its
 * parts out to separate LiveData streams (lessons, access, preview, default video and detail
 * text), which observers read through the getter functions. Detail text and the branch-school
 * video can also be pushed on their own later. Every write uses setValue, so callers must be on
 * the main thread.
 */
package com.beltevan.phone.android.business.course

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.beltevan.phone.android.business.article.Comment

class CourseDetailViewModel : ViewModel() {
    /**
     * Plain copy of the last loaded entity for synchronous reads; it is null until
     * loadCourseDetail runs.
     */
    private var courseDetail: CourseDetailEntity? = null

    private val courseDetailLiveData = MutableLiveData<CourseDetailEntity>()

    private val branchSchoolVideoLiveData = MutableLiveData<BranchSchoolVideoEntity>()


    fun getCourseDetail() = courseDetail

    fun getCourseDetailLiveData() = courseDetailLiveData

    fun getDefVideoLiveData() = defVideoLiveData

    fun getAccessLiveData() = accessLiveData

    fun getDetailLiveData() = detailLiveData

    fun getLessonsLiveData() = lessonsLiveData

    fun getBranchSchoolVideoLiveData() = branchSchoolVideoLiveData


    private val lessonsLiveData = MutableLiveData<List<Lesson>>()

    private val accessLiveData = MutableLiveData<Boolean>()

    private val commentsLiveData = MutableLiveData<List<Comment>>()

    /**
     * Preview starts as true before any course loads, then follows has_access in the same way as
     * access.
     */
    fun getPreviewLiveData() = previewLiveData

    // 试看
    private val previewLiveData = MutableLiveData<Boolean>(true)

    fun loadCourseDetail(courseDetail: CourseDetailEntity) {
        this.courseDetail = courseDetail
        courseDetailLiveData.value = courseDetail
        lessonsLiveData.value = courseDetail.lessons
        commentsLiveData.value = courseDetail.comments
        previewLiveData.value = courseDetail.has_access
        accessLiveData.value = courseDetail.has_access
        // apply changes the incoming Video itself, so the entity's own defVideo also ends up with
        // autoplay off; a null defVideo posts null.
        defVideoLiveData.value = courseDetail.defVideo?.apply {
            // 不自动播放
            this.isAutoPlay = false
        }
        // Goes through postDetailText, so loaded and later detail text share one stream.
        postDetailText(courseDetail.detail)
    }


    /** 发表详情介绍 */
    private val detailLiveData = MutableLiveData<String>()

    private val defVideoLiveData = MutableLiveData<Video?>()

    fun postDetailText(text: String) {
        detailLiveData.value = text
    }

    fun postBranchSchoolVideo(videoEntity: BranchSchoolVideoEntity) {
        branchSchoolVideoLiveData.value = videoEntity
    }
}
