/*
 * Shows the title, date and content of one system message, taken from the message object that
 * ARouter injects from the launch extras. If no message arrives, the screen shows a toast and
 * closes before it fills any view.
 */
package com.beltevan.phone.android.business.message.detail

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.message.SystemMessageEntity
import com.beltevan.phone.android.ui.helper.ymdhmsToYmd
import app.toast.ToastManager

@Route(path = "/mine/messageDetail")
class MessageDetailActivity : BaseActivity() {

    @Autowired
    @JvmField
    var message: SystemMessageEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to run before the null check below, because it fills message from the
        // extra whose key matches the field name.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)

        if (message == null) {
            ToastManager.showToastText("页面参数错误")
            finish()
            return
        }

        findViewById<TextView>(R.id.tvTitle).text = message?.title
        // The date shown is created_at passed through ymdhmsToYmd.
        findViewById<TextView>(R.id.tvCreateTime).text = message?.created_at?.let { it.ymdhmsToYmd() }
        findViewById<TextView>(R.id.tvContent).text = message?.content
    }
}
