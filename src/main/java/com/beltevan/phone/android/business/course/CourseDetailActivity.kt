/*
 * Shows one course: it takes the course id from the route, fetches the course detail through
 * CourseApi in a lifecycle coroutine, and then fills the toolbar, the pay bar and the view model
 * from it. CourseDetailViewModel supplies the video to show. The observer here either plays that
 * video or shows its cover with a pay overlay, depending on the course's access flag and the
 * video's demo flag. The three tabs are backed by fragmentList. onCreate fixes the order:
 * injection, id check, layout, view model, then observer and views, then the request.
 */
package com.beltevan.phone.android.business.course

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseVideoActivity
import com.beltevan.phone.android.business.course.appraise.CourseAppraiseFragment
import com.beltevan.phone.android.business.course.intro.CourseIntroFragment
import com.beltevan.phone.android.business.course.timetable.CourseTimetableFragment
import com.beltevan.phone.android.business.login.LoginHelper
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.support.player.NbGSYVideoPlayer
import com.beltevan.phone.android.view.AppBarStateChangeListener
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import app.net.ApiFactory
import app.toast.ToastManager
import common.kit.base.ext.number.isValidId
import kotlinx.coroutines.launch

@Route(path = "/home/courseDetail")
class CourseDetailActivity : BaseVideoActivity() {

    @JvmField
    @Autowired(name = "id")
    var courseId: Int = 0

    private val courseService: CourseApi by lazy { ApiFactory.create(CourseApi::class.java) }

    /**
     * Stays null until a request succeeds. Until then, the buy button does nothing and the video
     * observer treats the user as lacking access.
     */
    private var courseDetail: CourseDetailEntity? = null
    private lateinit var courseDetailViewModel: CourseDetailViewModel

    /**
     * Lazy, so courseId is read at first access, in initView after injection and the id check. Tab
     * order follows list order: intro, timetable, comments.
     */
    private val fragmentList: List<CoursePageEntity> by lazy {
        listOf(
            CoursePageEntity(
                title = getString(R.string.course_detail_intro),
                fragment = CourseIntroFragment()
            ),
            CoursePageEntity(
                title = getString(R.string.course_detail_timetable),
                fragment = CourseTimetableFragment()
            ),
            CoursePageEntity(
                title = getString(R.string.course_detail_comments),
                fragment = CourseAppraiseFragment.newInstance(courseId, "course")
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before the id check and before fragmentList is first read, or both would see
        // the default courseId.
        ARouter.getInstance().inject(this)

        super.onCreate(savedInstanceState)

        // On a bad id the activity shows a toast and finishes, returning before setContentView so
        // no views are looked up.
        if (!courseId.isValidId) {
            ToastManager.showToastText("页面参数错误")
            finish()

            return
        }

        setContentView(R.layout.activity_course_detail1)

        // Must exist before observeVideo and requestData, since both use this lateinit property.
        courseDetailViewModel = ViewModelProvider(this).get(CourseDetailViewModel::class.java)

        observeVideo()
        initView()
        requestData(courseId = courseId)
    }

    private fun requestData(courseId: Int) {
        lifecycleScope.launch {
            // Any exception is logged and becomes a null detail instead of propagating, so
            // hideLoading always runs and a failed load leaves the screen unfilled.
            showLoading()

            courseDetail = try {
                courseService.getCourseDetail(courseId).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                null
            }

            hideLoading()

            courseDetail?.let { courseDetail ->
                // Mark the last video of each lesson
                courseDetail.lessons?.forEach { lesson ->
                    lesson.videos?.lastOrNull()?.lastNode = true
                }

                updateToolbar(courseDetailEntity = courseDetail)
                // courseDetail was already assigned above, so if this emits a video, the
                // observer's has_access check sees the fetched course.
                courseDetailViewModel.loadCourseDetail(courseDetail = courseDetail)
            }
        }
    }

    private fun updateToolbar(courseDetailEntity: CourseDetailEntity) {
        updatePayState(courseDetailEntity = courseDetailEntity)

        findViewById<Toolbar>(R.id.toolBar).title = courseDetailEntity.title
    }

    /**
     * With access, the VIP buttons and pay bar are hidden. Without access, tvVipFree follows
     * isVipCourse and the pay bar is shown with the price. For example, with has_access false,
     * isVipCourse false and sale_price 99, tvVipFree is gone, the two VIP buttons keep their
     * layout visibility, and the buy label starts with "¥99".
     */
    private fun updatePayState(courseDetailEntity: CourseDetailEntity) {
        val hasVip = courseDetailEntity.isVipCourse
        val hasAccess = courseDetailEntity.has_access
        if (hasAccess) {
            findViewById<TextView>(R.id.tvOpenVipLeft).visibility = View.GONE
            findViewById<TextView>(R.id.tvOpenVipRight).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.clBottomPayConatiner).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvVipFree).visibility = if (hasVip) View.VISIBLE else View.GONE

            if (hasVip) {
                findViewById<TextView>(R.id.tvOpenVipLeft).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvOpenVipRight).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvVipFree).visibility = View.VISIBLE
            }

            findViewById<ConstraintLayout>(R.id.clBottomPayConatiner).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBuyCurrentCourse).text = "¥${courseDetailEntity.sale_price} 购买"
        }
    }

    private fun initView() {

        // Setting the adapter reads fragmentList, building the three fragments here.
        findViewById<ViewPager>(R.id.viewPager).adapter =
            CoursePagerAdapter(supportFragmentManager, fragmentList)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<TextView>(R.id.tvCustomerService).setOnClickListener {
            CustomerServicesNavigate.openCustomerServicesPage(this)
        }

        findViewById<TextView>(R.id.tvOpenVipLeft).setOnClickListener {
            openVipIntro()
        }
        findViewById<TextView>(R.id.tvOpenVipRight).setOnClickListener {
            openVipIntro()
        }

        findViewById<TextView>(R.id.tvVipFree).setOnClickListener {
            openVipIntro()
        }

        // Login is required first. After login, the order page opens with this course's id and
        // type "course", but only if the detail has loaded.
        findViewById<TextView>(R.id.tvBuyCurrentCourse).setOnClickListener {
            LoginHelper.ensureLoggedIn(context = this) {
                courseDetail?.let { courseDetail ->
                    ARouter.getInstance()
                        .build("/main/orderDetail")
                        .withInt("productId", courseDetail.id)
                        .withString("productType", "course")
                        .navigation(this)

                }
            }
        }

        val stateCallback = AppBarStateChangeListener()
        // The toolbar is visible only while the app bar is fully collapsed. Leaving the collapsed
        // state or reaching the expanded state hides it, and the other two states leave it
        // unchanged.
        stateCallback.setListener(object : AppBarStateChangeListener.StateChangeCallback {
            override fun onLeaveCollapsed() {
                findViewById<Toolbar>(R.id.toolBar).visibility = View.GONE
            }

            override fun onLeaveExpanded() {
            }

            override fun onCollapsed() {
                findViewById<Toolbar>(R.id.toolBar).visibility = View.VISIBLE
            }

            override fun onExpanded() {
                findViewById<Toolbar>(R.id.toolBar).visibility = View.GONE
            }

            override fun onIntermediate() {
            }

        })
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(stateCallback)

        // Starts hidden; onCollapsed is the only callback that shows it.
        findViewById<Toolbar>(R.id.toolBar).visibility = View.GONE
        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun observeVideo() {
        courseDetailViewModel.getDefVideoLiveData().observe(this, object : Observer<Video?> {
            override fun onChanged(video: Video?) {
                if (video == null) {
                    return
                }

                // The video plays when the user has access or the video is a demo. For example, a
                // non-demo video in an unpaid course shows only the cover and the pay overlay, and
                // while the detail is still null only demo videos play.
                if (courseDetail?.has_access == true || video.is_demo) {
                    findViewById<NbGSYVideoPlayer>(R.id.detailPlayer).setNeedPayVisible(false)
                    setUpPlayer(
                        videoUrl = video.video_url,
                        videoTitle = video.title,
                        autoPlay = video.isAutoPlay,
                        coverImageUrl = video.cover
                    )
                } else {
                    showCoverImage(coverImageUrl = video.cover)
                    findViewById<NbGSYVideoPlayer>(R.id.detailPlayer).setNeedPayVisible(true)
                }
            }
        })
    }

    /**
     * While a full-window player exists, it is returned instead of the inline one, so the base
     * class acts on whichever player is on screen.
     */
    override val curPlayer: GSYVideoPlayer get() {
        return if (findViewById<NbGSYVideoPlayer>(R.id.detailPlayer).getFullWindowPlayer() != null) {
            (findViewById<NbGSYVideoPlayer>(R.id.detailPlayer)).getFullWindowPlayer()
        } else {
            (findViewById<NbGSYVideoPlayer>(R.id.detailPlayer))
        }
    }

    /**
     * Shared by the two VIP buttons and tvVipFree.
     */
    private fun openVipIntro() {
        ARouter
            .getInstance()
            .build("/vip/vipIntro")
            .navigation(this)
    }
}
