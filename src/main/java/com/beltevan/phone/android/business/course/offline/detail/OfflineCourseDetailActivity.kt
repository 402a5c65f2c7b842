/*
 * Shows one offline course. onCreate injects courseId from the intent and rejects an invalid one.
 * requestData then walks the offline course list page by page until it finds that id, and
 * bindCourse fills the views from the match.
 */
package com.beltevan.phone.android.business.course.offline.detail

import android.graphics.Paint
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.course.OfflineCourse
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.loadHtmlText
import com.beltevan.phone.android.ui.helper.toast
import com.bumptech.glide.Glide
import common.kit.base.ext.number.isValidId
import kotlinx.coroutines.launch

/**
 * One offline course. The API has no detail call, so the course is looked up by id in the offline
 * course list (pages of 20).
 */
@Route(path = "/course/offlineCourseDetail")
class OfflineCourseDetailActivity : BaseActivity() {
    @JvmField
    @Autowired(name = "id")
    var courseId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before the id check below, so that check sees the value from the intent.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        if (!courseId.isValidId) {
            toast("页面参数错误")
            finish()
            return
        }
        setContentView(R.layout.activity_offline_course_detail)
        requestData()
    }

    private fun requestData() {
        lifecycleScope.launch {
            showLoading()
            var found: OfflineCourse? = null
            var offset = 0
            try {
                // The search goes on page by page. For example, a course in the third page is
                // reached after offsets 0, 20 and 40.
                while (found == null) {
                    val page = CourseRepository.courseService.getOfflineCourseList(offset).getDataSafe()
                        ?: break
                    found = page.firstOrNull { it.id == courseId }
                    // A page with fewer than 20 rows is the last one, so the search stops there
                    // even when the id was not found.
                    if (page.size < 20) break
                    offset += page.size
                }
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
            }
            // Loading is hidden whether the search found the course, ran out of pages or threw.
            hideLoading()
            found?.let { bindCourse(it) }
        }
    }

    private fun bindCourse(course: OfflineCourse) {
        supportActionBar?.title = course.title
        val ivCover = findViewById<ImageView>(R.id.ivCover)
        Glide.with(ivCover).load(course.cover).centerCrop().into(ivCover)
        findViewById<TextView>(R.id.tvTitle).text = course.title
        findViewById<TextView>(R.id.tvTeacherName).text = course.teacher
        findViewById<TextView>(R.id.tvTeacherLevel).text = course.teacher_intro
        // The prices are shown with a "¥ " prefix. The original price below is struck through.
        findViewById<TextView>(R.id.tvPrice).text = "¥ ${course.sale_price}"
        val tvRowPrice = findViewById<TextView>(R.id.tvRowPrice)
        tvRowPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        tvRowPrice.text = "¥ ${course.origin_price}"
        findViewById<TextView>(R.id.tvSaleCount).text = "已售 ${course.show_sale_count}"
        findViewById<WebView>(R.id.webView).loadHtmlText(course.detail)
    }
}
