/*
 * Screen for writing a new discussion post with text and one optional picture. The picked image
 * path comes back through onActivityResult and is held in imagePath until the clear button resets
 * it. The send button is enabled only while the text box is non-empty. Sending runs in
 * lifecycleScope: the image is uploaded first through CoreRepository, its result goes into
 * PostDiscussBody, and then BbsRepository posts the body. On success a toast is shown and the
 * screen closes; otherwise the server message or a fallback toast is shown.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.edit

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.main.ui.bbs.data.BbsRepository
import com.beltevan.phone.android.business.main.ui.bbs.data.PostDiscussBody
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.ImgSelectHelper
import app.toast.ToastManager
import kotlinx.coroutines.launch

@Route(path = "/main/postDiscuss")
class EditDiscussActivity : BaseActivity() {
    /**
     * Local path of the chosen picture; null means no picture, and onActivityResult only sets it
     * to a non-empty path.
     */
    private var imagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_discuss)

        setupViews()
    }

    fun setupViews() {
        findViewById<ImageView>(R.id.ivSelectImage).setOnClickListener {
            // 10023 is the request code that onActivityResult checks to recognise this pick's
            // result.
            ImgSelectHelper.pickImage(this, 10023)
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        val inputContent = findViewById<EditText>(R.id.etInputComment)
        inputContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val sendButton = findViewById<TextView>(R.id.tvSend)
                // A null or empty text disables sending, and any typed character enables it again.
                if (editable == null || editable.length == 0) {
                    sendButton.isEnabled = false
                } else {
                    sendButton.isEnabled = true
                }
            }
        })

        findViewById<TextView>(R.id.tvSend).setOnClickListener { startPost() }

        findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            // Clearing resets the path and restores the placeholder, so the next post goes without
            // a picture.
            imagePath = null
            findViewById<ImageView>(R.id.ivSelectImage).setImageResource(R.drawable.bbs_select_image_add)
            val imgDel = findViewById<ImageView>(R.id.ivClear)
            imgDel!!.visibility = View.GONE
        }
    }

    private fun startPost() {
        val inputContent = findViewById<EditText>(R.id.etInputComment)
        val content = inputContent.text.toString()
        // Empty text never reaches the server, which matches the disabled send button.
        if (content.isEmpty()) {
            return
        }
        lifecycleScope.launch {
            showLoading()
            // The upload runs before the post so its returned value can go into the body; with no
            // picture this is null and the body gets an empty string.
            val imagePath = postImage()
            val body = PostDiscussBody(content, imagePath ?: "")
            // A thrown exception is logged and turned into null, so it follows the same failure
            // path as an unsuccessful response.
            val resp = try {
                BbsRepository.getBbsService().postDiscuss(body)
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=" + e.message)
                null
            }

            // Loading is hidden before either outcome, so the screen is not left in the loading
            // state.
            hideLoading()
            if (resp != null && resp.isSuccess()) {
                ToastManager.showToastText("发送成功")
                finish()
            } else {
                ToastManager.showToastText(resp?.message ?: "发送失败")
            }
        }
    }

    private suspend fun postImage(): String? {
        // The let block runs only when a path is set; an empty path also yields null, so no upload
        // is attempted.
        return imagePath?.let {
            if(it.isNotEmpty()){
                CoreRepository.uploadFile(imagePath!!,"bbs/picture")
            }else{
                null
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (10023 == requestCode && resultCode == RESULT_OK && data != null) {
            // Only the first entry of the "result" string list is used, and only if it is
            // non-empty; it is then previewed and the clear button is shown.
            data.getStringArrayListExtra("result")?.firstOrNull()
                    ?.let {
                        if(it.isNotEmpty()) {
                            imagePath = it
                            Glide.with(this).load(it).into(findViewById<ImageView>(R.id.ivSelectImage))
                            val imgDel = findViewById<ImageView>(R.id.ivClear)
                            imgDel!!.visibility = View.VISIBLE
                        }
                    }
        }
    }
}
