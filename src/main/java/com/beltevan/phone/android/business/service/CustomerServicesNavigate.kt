/*
 * Opens a web customer-service chat, sending the current user's nickname and id along with fixed
 * account values as query parameters. The entry point launches a coroutine on the main thread and
 * requests external-storage write permission from a FragmentActivity. It opens the page through
 * the jump manager only when that request reports success; otherwise it shows a toast. A context
 * that is not a FragmentActivity, or a null result, counts as denied.
 */
package com.beltevan.phone.android.business.service

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.beltevan.phone.android.application.base.ServerConfig
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.utils.appendQueryParameters
import com.beltevan.phone.android.utils.permission.PermissionUtil
import common.kit.data.json.util.JsonUtils
import app.toast.ToastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CustomerServicesNavigate {
    /**
     * Encoded once when the object loads and used as the default page title.
     */
    private val DEF_URL_TITLE = Uri.encode("示例应用")

    /**
     * 构建客户服务页otherParams
     */
    private fun buildOtherParams(): String {
        // The JSON is URL-encoded so it can travel as one query value, and a logged-out user
        // yields an empty nickname.
        return Uri.encode(
                JsonUtils.toJson(CustomerServicesOtherParams(
                    nickName = UserManager.currentUser?.nick ?: "",
                    peerId = "YOUR_PEER_ID",
                    agent = "8000"
                ))
        )
    }

    private fun openChatPage(fromUrl: String, urlTitle: String, context: Context) {
            // Without a current user, clientId is sent as an empty string.
            JumpManager.open(
                context,
                appendQueryParameters(
                    "https://ykf-webchat.7moor.com/wapchat.html",
                    mapOf(
                        "accessId" to "YOUR_ACCESS_ID",
                        "fromUrl" to fromUrl,
                        "urlTitle" to urlTitle,
                        "language" to "ZHCN",
                        "otherParams" to buildOtherParams(),
                        "clientId" to (UserManager.currentUser?.id?.toString() ?: "")
                    )
                )
            )
    }

    /**
     * 跳转至客服页
     */
    @JvmStatic
    fun openCustomerServicesPage(
        context: Context,
        fromUrl: String = ServerConfig.BASE_H5_URL,
        urlTitle: String = DEF_URL_TITLE
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val hasPermission = (context as? FragmentActivity)?.let {
                PermissionUtil.requestPermission(
                    it,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    true
                ) ?: false
            } ?: false
            if (hasPermission) {
                openChatPage(fromUrl, urlTitle, context)
            } else {
                ToastManager.showToastText("存储权限获取失败，无法进入客服页面")
            }
        }
    }
}
