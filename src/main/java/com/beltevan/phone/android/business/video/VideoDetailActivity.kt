/*
 * Plays one video identified by the routed "id" extra and shows two tabs under the player: an
 * intro page and a comments page bound to that id. After injection and id validation, initView
 * attaches the tabs and hides the payment views. requestData then fetches the video detail inside
 * lifecycleScope. A successful result goes to bindVideo, which posts it to the activity's
 * CourseDetailViewModel and configures the player.
 */
package com.beltevan.phone.android.business.video

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseVideoActivity
import com.beltevan.phone.android.business.course.BranchSchoolVideoEntity
import com.beltevan.phone.android.business.course.CourseDetailViewModel
import com.beltevan.phone.android.business.course.CoursePageEntity
import com.beltevan.phone.android.business.course.CoursePagerAdapter
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.course.appraise.CourseAppraiseFragment
import com.beltevan.phone.android.business.course.intro.CourseIntroFragment
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.support.player.NbGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import kotlinx.coroutines.launch
import com.beltevan.phone.android.ui.helper.toast
import common.kit.base.ext.number.isValidId

@Route(path = "/course/videoDetail")
class VideoDetailActivity : BaseVideoActivity() {
    @JvmField
    @Autowired(name = "id")
    var videoId = 0

    private var video: BranchSchoolVideoEntity? = null

    /**
     * Built lazily, so videoId is already injected and validated when the comments fragment is
     * created with it; the tab order follows this list, with intro first.
     */
    private val fragmentList: List<CoursePageEntity> by lazy {
        val introTitle = getString(R.string.video_detail_intro)
        val introFragment = CourseIntroFragment()
        val commentsTitle = getString(R.string.course_detail_comments)
        val commentsFragment = CourseAppraiseFragment.newInstance(videoId, "video")

        listOf(
            CoursePageEntity(introTitle, introFragment),
            CoursePageEntity(commentsTitle, commentsFragment)
        )
    }

    private lateinit var courseDetailViewModel: CourseDetailViewModel

    /**
     * Returns the full-screen player while one exists and otherwise the embedded detailPlayer, so
     * callers get the player currently in use.
     */
    override val curPlayer: GSYVideoPlayer get() {
        return if (findViewById<NbGSYVideoPlayer>(R.id.detailPlayer).fullWindowPlayer != null) {
            findViewById<NbGSYVideoPlayer>(R.id.detailPlayer).fullWindowPlayer
        } else findViewById<NbGSYVideoPlayer>(R.id.detailPlayer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Autowired注解提供自动解析设置
        ARouter.getInstance().inject(this)

        super.onCreate(savedInstanceState)
        if (!videoId.isValidId) {
            toast("页面参数错误")
            finish()
            return
        }
        setContentView(R.layout.activity_course_detail)
        // Scoped to this activity, so any later ViewModelProvider(this) lookup within it returns
        // this same instance.
        courseDetailViewModel = ViewModelProvider(this).get(CourseDetailViewModel::class.java)

        initView()
        requestData()
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).let {
            it.adapter = CoursePagerAdapter(supportFragmentManager, fragmentList)
            findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(it)
        }
        // The layout is shared with course detail, and its payment group is hidden for videos.
        findViewById<Group>(R.id.paymentGroup).visibility = View.GONE
    }

    private fun bindVideo(video: BranchSchoolVideoEntity) {
        // The entity reaches other components only through this view model; the tab fragments
        // receive only videoId when they are created.
        courseDetailViewModel.postBranchSchoolVideo(video)
        setUpPlayer(
            video.video_url, video.title, true, video.cover
        )
    }

    private fun requestData() {
        lifecycleScope.launch {
            showLoading()
            // A failed call is logged and stored as null, so nothing is bound and the player stays
            // unset; hideLoading still runs because the exception is caught here.
            video = try {
                CourseRepository.courseService.getVideoDetail(videoId).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                null
            }
            video?.let {
                bindVideo(it)
            }
            hideLoading()
        }
    }
}
