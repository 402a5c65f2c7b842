/*
 * Opens the image-selection screen for a single picture, either from a fragment with a square crop
 * to 200x200 or from an activity without a crop. Both calls share one lazily built builder, so any
 * option set by one call stays on it for the next. Each call sets needCrop, needCamera and maxNum
 * again before build().
 */
package com.beltevan.phone.android.utils

import android.app.Activity
import android.graphics.Color
import androidx.fragment.app.Fragment
import com.beltevan.phone.android.R
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.config.ISListConfig

object ImgSelectHelper {
    private val configBuilder: ISListConfig.Builder by lazy {
        ISListConfig.Builder()
            .multiSelect(false)//单选.多选
            .rememberSelected(false)//是否记住上次选中记录
            .btnBgColor(Color.GRAY)//按钮背景色
            .btnTextColor(Color.BLUE)//按钮文字颜色
            .statusBarColor(Color.WHITE)//状态栏颜色
            .backResId(R.drawable.nbclass_common_ic_back)//返回图标ResId
            .title("选择图片")//标题
            .titleColor(Color.parseColor("#ff222222"))//标题文字颜色
            .titleBgColor(Color.WHITE)//TitleBar背景色
    }

    fun pickImageWithCrop(fragment: Fragment, requestCode: Int) {
        // cropSize is stored on the shared builder and remains there after this call returns.
        val config = configBuilder
            .cropSize(1, 1, 200, 200)
            .needCrop(true)
            .needCamera(true)
            .maxNum(1)
            .build()
        ISNav.getInstance().toListActivity(fragment, config, requestCode)
    }

    fun pickImage(activity: Activity, requestCode: Int) {
        // needCrop is reset here, so a crop set by an earlier pickImageWithCrop call does not
        // apply.
        val config = configBuilder
            .needCrop(false)
            .needCamera(true)
            .maxNum(1)
            .build()
        ISNav.getInstance().toListActivity(activity, config, requestCode)
    }
}
