/*
 * Shows the intro panel of a course or branch-school video from an activity-scoped
 * CourseDetailViewModel shared with the host activity. It observes three LiveData streams: course
 * detail, video detail and an HTML text. Each entity redraws one shared set of views and rebinds
 * its click listeners. Whichever entity arrived last owns the title, collection, share and PDF
 * controls. Collect, like and follow toggles call CoreRepository inside lifecycleScope and flip
 * the entity's own flag only when the call reports success. Share actions open the share dialog
 * and report the click in the background.
 */
package com.beltevan.phone.android.business.course.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.course.BranchSchoolVideoEntity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.course.CourseDetailViewModel
import com.beltevan.phone.android.business.course.MaterialEntity
import com.beltevan.phone.android.business.course.dialog.PDFDownloadDialog
import com.beltevan.phone.android.business.data.ClickShareBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.ui.helper.ymdhmsToYmd
import com.beltevan.phone.android.ui.helper.loadHtmlText
import com.beltevan.phone.android.support.share.ShareHelper
import com.beltevan.phone.android.support.share.SocializePlatform
import com.beltevan.phone.android.support.share.WebpageShareMedia
import com.beltevan.phone.android.utils.ClickUtils
import app.toast.ToastManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CourseIntroFragment : BaseFragment() {
    /**
     * Scoped to the activity, so this fragment reads the same entities and HTML text that the
     * activity and its sibling fragments use.
     */
    private val viewModel: CourseDetailViewModel by activityViewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered on viewLifecycleOwner, so observers stop when the view is destroyed and
        // requireView() inside them is always backed by an inflated view. Null or empty HTML is
        // ignored, so the web view keeps its last content.
        viewModel.getDetailLiveData().observe(viewLifecycleOwner, {
            if (!it.isNullOrEmpty()) {
                val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
                webView.loadHtmlText(it)
            }
        })
        viewModel.getCourseDetailLiveData().observe(viewLifecycleOwner, {
            updateCourseView(it)
        })
        viewModel.getBranchSchoolVideoLiveData().observe(viewLifecycleOwner, {
            updateVideoView(it)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_course_intro, container, false)

    /**
     * Reuses the course layout for a video. It hides the PDF entry, relabels the share and
     * collection texts, shows the author block and points the collection button at the video like
     * toggle.
     */
    private fun updateVideoView(video: BranchSchoolVideoEntity) {
        requireView().findViewById<LinearLayout>(R.id.llSeePdf).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvShareText).text = "分享视频"
        requireView().findViewById<TextView>(R.id.tvCollection).text = "收藏视频"
        requireView().findViewById<TextView>(R.id.tvCourseTitle).text = video.title
        val clAuthorIntro = requireView().findViewById<ConstraintLayout>(R.id.clAuthorIntro)
        clAuthorIntro.visibility = View.VISIBLE
        // Opens the author's video list through ARouter, passing the author's id and nick as "id"
        // and "name" extras.
        clAuthorIntro.setOnClickListener {
            ARouter.getInstance().build("/main/authorAllVideo")
                .withInt("id", video.author.id)
                .withString("name", video.author.nick)
                .navigation(requireContext())
        }
        requireView().findViewById<TextView>(R.id.tvAuthorName).text = video.author.nick
        // The safe call means a null created_at yields the text "null" after the label, not an
        // empty date.
        requireView().findViewById<TextView>(R.id.tvCreateTime).text = "发布时间：${video.created_at?.ymdhmsToYmd()}"
        requireView().findViewById<TextView>(R.id.tvPlayCount).text = "播放量：${video.play_count}"

        requireView().findViewById<LinearLayout>(R.id.llCollection).setOnClickListener {
            changeVideoLikeState(video)
        }
        // Sets the video icon drawable on the same ImageView the course path uses;
        // updateVideoLikeView then only toggles its selected state.
        requireView().findViewById<ImageView>(R.id.ivCollection)
            .setImageResource(R.drawable.sl_nbclass_video_ic_collect)
        updateVideoLikeView(video)
        requireView().findViewById<TextView>(R.id.tvFollowAuthor).setOnClickListener {
            changeVideoFollowState(video)
        }
        updateVideoFollowView(video)

        requireView().findViewById<LinearLayout>(R.id.llShareCourse)
            .setOnClickListener {
                ShareHelper.showShareDialog(
                    childFragmentManager,
                    {
                        shareVideo(SocializePlatform.WEIXIN_CIRCLE, video)
                    }, {
                        shareVideo(SocializePlatform.WEIXIN, video)
                    })
            }

        // Hands the video's detail text to the view model through postDetailText.
        viewModel.postDetailText(video.detail)
    }

    /**
     * Binds a course onto the shared views and re-shows the PDF entry that the video path hides.
     * It does not change the author block, which only the video path makes visible.
     */
    private fun updateCourseView(courseDetail: CourseDetailEntity) {
        requireView().findViewById<TextView>(R.id.tvCourseTitle).text = courseDetail.title

        updateCourseLikeView(courseDetail)
        requireView().findViewById<LinearLayout>(R.id.llCollection).setOnClickListener {
            changeCourseLikeState(courseDetail)
        }

        requireView().findViewById<LinearLayout>(R.id.llSeePdf).visibility = View.VISIBLE
        // The list is captured when the course is bound. A later course update must rebind this
        // listener to change which materials it opens.
        val materials = courseDetail.materials
        requireView().findViewById<LinearLayout>(R.id.llSeePdf).setOnClickListener {
            if (materials.isNullOrEmpty()) {
                ToastManager.showToastText("暂无讲义")
            } else {
                showMaterials(materials)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llShareCourse)
            .setOnClickListener {
                ShareHelper.showShareDialog(
                    childFragmentManager,
                    {
                        shareCourse(SocializePlatform.WEIXIN_CIRCLE, courseDetail)
                    }, {
                        shareCourse(SocializePlatform.WEIXIN, courseDetail)
                    })
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The share URL takes its id from the view model's current course, falling back to 0 when none
     * is set. The share-click report uses the passed entity's id instead.
     */
    private fun shareCourse(
        platform: SocializePlatform,
        courseDetailEntity: CourseDetailEntity
    ) {
        val media = WebpageShareMedia(
            ShareHelper.buildShareUrl("course", viewModel.getCourseDetail()?.id ?: 0),
            null,
            "【${courseDetailEntity.title}】",
            ""
        )
        ShareHelper.share(requireContext(), media, platform)
        // GlobalScope lets the share-click report finish even if the fragment goes away. Its
        // result and any failure are not observed here.
        GlobalScope.launch {
            CoreRepository.clickShare(ClickShareBody(courseDetailEntity.id, "course"))
        }
    }

    private fun shareVideo(
        platform: SocializePlatform,
        branchSchoolVideoEntity: BranchSchoolVideoEntity
    ) {
        // Reads the id from the video LiveData's current value, not from the argument, and falls
        // back to 0 when that value is null.
        val media = WebpageShareMedia(
            ShareHelper.buildShareUrl("video", viewModel.getBranchSchoolVideoLiveData().value?.id ?: 0),
            null,
            "【${branchSchoolVideoEntity.title}】",
            ""
        )
        ShareHelper.share(requireContext(), media, platform)
        GlobalScope.launch {
            CoreRepository.clickShare(ClickShareBody(branchSchoolVideoEntity.id, "video"))
        }
    }

    private fun showMaterials(materials: ArrayList<MaterialEntity>?) {
        // Repeats the caller's empty check, so a null or empty list never opens the dialog.
        if (materials.isNullOrEmpty()) return
        PDFDownloadDialog.newInstance(materials).show(childFragmentManager, null)
    }

    /**
     * The selected state drives the icon's checked look, and the label follows the same is_liked
     * flag.
     */
    private fun updateCourseLikeView(courseDetailEntity: CourseDetailEntity) {
        requireView().findViewById<ImageView>(R.id.ivCollection).isSelected =
            courseDetailEntity.is_liked
        requireView().findViewById<TextView>(R.id.tvCollection).text =
            if (courseDetailEntity.is_liked) "课程已收藏" else "收藏课程"
    }

    /**
     * The outer coroutine only applies the fast-click throttle. The inner launch on the same
     * lifecycleScope does the network toggle, so it is cancelled with the fragment's lifecycle.
     */
    private fun changeCourseLikeState(courseDetailEntity: CourseDetailEntity) {
        lifecycleScope.launch {
            if (ClickUtils.isFastClick()) return@launch
            lifecycleScope.launch {
                val likeBody = LikeBody(courseDetailEntity.id, "course")
                // The current flag picks the call: false calls giveLike, true calls cancelLike.
                // The flag changes only when the repository returns true.
                if (!courseDetailEntity.is_liked) {
                    if (CoreRepository.giveLike(this@CourseIntroFragment, likeBody, false)) {
                        courseDetailEntity.is_liked = true
                        ToastManager.showToastText("收藏成功")
                    }
                } else {
                    if (CoreRepository.cancelLike(this@CourseIntroFragment, likeBody, false)) {
                        courseDetailEntity.is_liked = false
                        ToastManager.showToastText("取消收藏成功")
                    }
                }
                // Runs after success and failure alike. On failure the view shows the unchanged
                // flag again.
                updateCourseLikeView(courseDetailEntity)
            }
        }
    }

    /**
     * Uses the same ImageView and label as the course view, but with like wording tied to the
     * video's is_liked.
     */
    private fun updateVideoLikeView(videoEntity: BranchSchoolVideoEntity) {
        requireView().findViewById<ImageView>(R.id.ivCollection).isSelected =
            videoEntity.is_liked
        requireView().findViewById<TextView>(R.id.tvCollection).text =
            if (videoEntity.is_liked) "已点赞" else "点赞"
    }

    /**
     * Mirrors the course toggle with LikeBody type "video" and the video's id, mutating the passed
     * entity in place so later redraws show the new state.
     */
    fun changeVideoLikeState(videoEntity: BranchSchoolVideoEntity) {
        lifecycleScope.launch {
            if (ClickUtils.isFastClick()) return@launch
            lifecycleScope.launch {
                val likeBody = LikeBody(videoEntity.id, "video")
                if (!videoEntity.is_liked) {
                    if (CoreRepository.giveLike(this@CourseIntroFragment, likeBody, false)) {
                        videoEntity.is_liked = true
                        ToastManager.showToastText("点赞成功")
                    }
                } else {
                    if (CoreRepository.cancelLike(this@CourseIntroFragment, likeBody, false)) {
                        videoEntity.is_liked = false
                        ToastManager.showToastText("取消点赞成功")
                    }
                }
                updateVideoLikeView(videoEntity)
            }
        }
    }

    /**
     * The selected state and the text both follow is_liked_author, so the follow button's style
     * and label stay in step.
     */
    private fun updateVideoFollowView(entity: BranchSchoolVideoEntity) {
        requireView().findViewById<TextView>(R.id.tvFollowAuthor).apply {
            isSelected =
                entity.is_liked_author
            text =
                if (entity.is_liked_author) "已关注" else "关注"
        }
    }

    /**
     * Following an author goes through the same like endpoints. The LikeBody carries the author's
     * id with type "bUser", and success flips is_liked_author on the video entity.
     */
    fun changeVideoFollowState(entity: BranchSchoolVideoEntity) {
        lifecycleScope.launch {
            if (ClickUtils.isFastClick()) return@launch
            lifecycleScope.launch {
                val likeBody = LikeBody(entity.author.id, "bUser")
                if (!entity.is_liked_author) {
                    if (CoreRepository.giveLike(this@CourseIntroFragment, likeBody, false)) {
                        entity.is_liked_author = true
                        ToastManager.showToastText("关注成功")
                    }
                } else {
                    if (CoreRepository.cancelLike(this@CourseIntroFragment, likeBody, false)) {
                        entity.is_liked_author = false
                        ToastManager.showToastText("取消关注成功")
                    }
                }
                updateVideoFollowView(entity)
            }
        }
    }

    /**
     * Adds nothing beyond the base class. The observers are already tied to viewLifecycleOwner.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
