/*
 * Drives the profile tab: it inflates the layout, wires each row to a route, web page, dialog or
 * activity, and fills counts, VIP state, unread badge and user info from a network call. Each time
 * the fragment starts, requestPageData fetches a MineEntity through the lazily created MineApi,
 * and bindPageData writes it into views. It looks up views on each access, so it only touches them
 * while the fragment's view exists. Two activity results come back through onActivityResult, split
 * by request code: a QR scan that opens the redeem page, and a cropped image that is uploaded as
 * the new avatar and saved to UserManager. Cache clearing waits for a confirmation dialog, then
 * runs on the IO dispatcher.
 */
package com.beltevan.phone.android.business.main.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import common.kit.data.json.util.JsonUtils
import app.net.ApiFactory
import app.toast.ToastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.beltevan.phone.android.R
import com.beltevan.phone.android.application.base.ServerConfig
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.login.LoginHelper
import com.beltevan.phone.android.business.qrcode.QRCodeScanActivity
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.business.webview.WebViewActivity
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.support.base.dialog.NewTextDialog
import com.beltevan.phone.android.utils.CacheUtils
import com.beltevan.phone.android.utils.ImgSelectHelper
import com.beltevan.phone.android.utils.MarketUtils
import com.beltevan.phone.android.utils.StorageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class MineFragment : BaseFragment() {

    /**
     * onActivityResult uses these two distinct codes to tell a scan result from an avatar pick, so
     * they must stay different from each other.
     */
    private companion object {
        const val REQUEST_CODE_SCAN = 1234
        const val REQUEST_CODE_CHOOSE_HEAD_ICON = 1235
    }

    /**
     * The MineApi is built on first access to mineService, which first happens inside
     * requestPageData, so creating the fragment makes no network client.
     */
    private val mineServiceLazy = lazy {
        ApiFactory.create(
            MineApi::class.java,
            ServerConfig.BASE_API_URL
        )
    }

    private val mineService: MineApi by mineServiceLazy

    /**
     * Each getter calls findViewById through requireView on every access, so it works only between
     * onCreateView and onDestroyView and throws IllegalStateException outside that window.
     */
    private val btnQrScan get() = requireView().findViewById<ImageView>(R.id.btnQrScan)
    private val ivNotice get() = requireView().findViewById<ImageView>(R.id.ivNotice)
    private val badge get() = requireView().findViewById<View>(R.id.badge)
    private val tvMyCollection get() = requireView().findViewById<TextView>(R.id.tvMyCollection)
    private val tvMyLike get() = requireView().findViewById<TextView>(R.id.tvMyLike)
    private val viewMyOrder get() = requireView().findViewById<View>(R.id.viewMyOrder)
    private val viewMyCoupon get() = requireView().findViewById<View>(R.id.viewMyCoupon)
    private val viewRedeemCode get() = requireView().findViewById<View>(R.id.viewRedeemCode)
    private val viewWater get() = requireView().findViewById<View>(R.id.viewWater)
    private val viewManageAddress get() = requireView().findViewById<View>(R.id.viewManageAddress)
    private val viewClearCache get() = requireView().findViewById<MineItemView>(R.id.viewClearCache)
    private val viewUseLocalLanguage get() = requireView().findViewById<MineItemView>(R.id.viewUseLocalLanguage)
    private val tvUserName get() = requireView().findViewById<TextView>(R.id.tvUserName)
    private val ivHeadIcon get() = requireView().findViewById<ImageView>(R.id.ivHeadIcon)
    private val viewFeedback get() = requireView().findViewById<View>(R.id.viewFeedback)
    private val viewVersionUpdate get() = requireView().findViewById<View>(R.id.viewVersionUpdate)
    private val viewPrivacyPolicy get() = requireView().findViewById<View>(R.id.viewPrivacyPolicy)
    private val viewUserAgreement get() = requireView().findViewById<View>(R.id.viewUserAgreement)
    private val viewAbout get() = requireView().findViewById<View>(R.id.viewAbout)
    private val tvLogout get() = requireView().findViewById<TextView>(R.id.tvLogout)
    private val tvCancelAccount get() = requireView().findViewById<TextView>(R.id.tvCancelAccount)
    private val tvOpenVip get() = requireView().findViewById<TextView>(R.id.tvOpenVip)
    private val tvVipCardNumber get() = requireView().findViewById<TextView>(R.id.tvVipCardNumber)
    private val tvVipState get() = requireView().findViewById<TextView>(R.id.tvVipState)

    /**
     * Only inflates the layout without attaching it. Click handlers and stored settings are
     * applied later by initView from onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dashboardViewModel =
            ViewModelProvider(this).get(DashboardViewModel::class.java)
        return inflater.inflate(R.layout.main_tab_fragment_mine, container, false)
    }

    /**
     * Runs once per view creation. A recreated view gets fresh listeners because the views are
     * looked up again.
     */
    private fun initView() {
        btnQrScan.setOnClickListener { startQrScan() }

        ivNotice.setOnClickListener {
            ARouter.getInstance()
                .build("/main/systemMessage")
                .navigation(requireActivity())
        }

        tvMyCollection.setOnClickListener { openMyCollection() }

        tvMyLike.setOnClickListener { openMyLike() }

        viewMyOrder.setOnClickListener { openMyOrder() }

        // The pageType extra tells the shared destination how it is opened: "view" here for
        // coupons, and "manage" below for the address list.
        viewMyCoupon.setOnClickListener {
            ARouter.getInstance()
                .build("/main/couponList")
                .withString("pageType", "view")
                .navigation(requireContext())
        }

        viewRedeemCode.setOnClickListener { openRedeemCode() }

        viewWater.setOnClickListener {
            JumpManager.open(
                requireContext(),
                "https://h5.edu-portal.example/app/cooperation?token=${UserManager.token}"
            )
        }

        viewManageAddress.setOnClickListener {
            ARouter.getInstance()
                .build("/main/address")
                .withString("pageType", "manage")
                .navigation(requireContext())
        }

        // Shows the current size as soon as the view exists. The clear-cache handler calls it
        // again after a successful clear.
        updateCacheSize()

        // Uses the fragment's lifecycleScope. confirmClearCache suspends until a dialog button is
        // pressed, and cancelling returns early without touching the cache. clearCache then runs
        // on IO, and a toast reports the outcome.
        viewClearCache.setOnClickListener {
            lifecycleScope.launch {
                if (!confirmClearCache()) return@launch

                if (clearCache()) {
                    ToastManager.showToastText("缓存清除成功")
                    updateCacheSize()
                } else {
                    ToastManager.showToastText("缓存清除失败")
                }
            }
        }

        // The switch state is kept in the default MMKV under "use_mobile_network" and reads as
        // true when the key is absent. It is restored before the listener below is attached, so
        // restoring it writes nothing back. Both steps are skipped if contentSwitch is null.
        viewUseLocalLanguage.contentSwitch?.apply {
            isChecked = StorageManager.getOrCreate(requireContext())
                .getRawDefaultMMKV()
                .getBoolean("use_mobile_network", true)
        }

        viewUseLocalLanguage.contentSwitch?.setOnCheckedChangeListener { _, isChecked ->
            StorageManager.getOrCreate(requireContext())
                .getRawDefaultMMKV()
                .putBoolean("use_mobile_network", isChecked)
        }

        // Tapping the name does nothing while logged out.
        tvUserName.setOnClickListener {
            if (!UserManager.isLoggedIn()) return@setOnClickListener
            ARouter.getInstance().build("/mine/userInfo").navigation(requireContext())
        }

        viewFeedback.setOnClickListener {
            JumpManager.open(
                requireContext(),
                "https://h5.edu-portal.example/app/feedback?token=${UserManager.token}"
            )
        }

        viewVersionUpdate.setOnClickListener {
            MarketUtils.openMarket(requireContext())
        }

        viewPrivacyPolicy.setOnClickListener {
            JumpManager.open(
                requireContext(),
                "https://api.edu-portal.example/school/core/html?key=app:privacy_policy"
            )
        }

        viewUserAgreement.setOnClickListener {
            JumpManager.open(
                requireContext(),
                "https://api.edu-portal.example/school/core/html?key=app:use_agreement"
            )
        }

        viewAbout.setOnClickListener {
            WebViewActivity.start(
                requireContext(),
                "https://api.edu-portal.example/school/core/html?key=app:about"
            )
        }

        // Reloading after logout makes bindPageData run again (when the call succeeds), which
        // hides the logout and cancel rows and shows the logged-out name and default avatar.
        tvLogout.setOnClickListener {
            UserManager.logout()
            requestPageData()
        }

        tvCancelAccount.setOnClickListener {
            showCancelAccountDialog()
        }

        // The picker is started only from the callback handed to LoginHelper.ensureLoggedIn. Its
        // result returns to onActivityResult under REQUEST_CODE_CHOOSE_HEAD_ICON.
        ivHeadIcon.setOnClickListener {
            LoginHelper.ensureLoggedIn(requireActivity()) {
                ImgSelectHelper.pickImageWithCrop(
                    this@MineFragment,
                    REQUEST_CODE_CHOOSE_HEAD_ICON
                )
            }
        }

        tvOpenVip.setOnClickListener {
            ARouter.getInstance()
                .build("/vip/vipIntro")
                .navigation(requireContext())
        }
    }

    private fun openMyCollection() {
        ARouter.getInstance()
            .build("/main/myCollection")
            .navigation(requireActivity())
    }

    private fun openMyLike() {
        ARouter.getInstance()
            .build("/main/myLike")
            .navigation(requireActivity())
    }

    private fun openMyOrder() {
        ARouter.getInstance()
            .build("/main/myOrder")
            .withString("type", "paying")
            .navigation(requireActivity())
    }

    /**
     * The menu row opens the page with an empty code. The scan path passes the scanned text, so
     * the redeem page can start with it filled in.
     */
    private fun openRedeemCode(redeemCode: String = "") {
        ARouter.getInstance()
            .build("/main/redeemCode")
            .withString("redeemCode", redeemCode)
            .navigation(requireActivity())
    }

    /**
     * One toast covers both a cancelled scan and an OK result with a missing or empty
     * "scanResult". For example, RESULT_OK with "scanResult" = "ABC" opens the redeem page with
     * "ABC".
     */
    private fun handleScanResult(resultCode: Int, data: Intent?) {
        val result = data?.getStringExtra("scanResult")
        if (resultCode == Activity.RESULT_OK && !result.isNullOrEmpty()) {
            openRedeemCode(result)
        } else {
            ToastManager.showToastText("未扫描到结果")
        }
    }

    /**
     * launchWhenResumed holds the block until the fragment is resumed. Any exception from
     * getMineInfo or getDataSafe is logged and turned into null. hideLoading runs on both paths
     * before the null check, so on failure the views keep their previous values.
     */
    private fun requestPageData() {
        lifecycleScope.launchWhenResumed {
            showLoading()
            val mineEntity = try {
                mineService.getMineInfo().getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            hideLoading()
            if (mineEntity == null) return@launchWhenResumed
            bindPageData(mineEntity)
        }
    }

    /**
     * Only the right button has a listener, and it opens the customer service page. The account
     * itself is not changed here.
     */
    private fun showCancelAccountDialog() {
        val dialogNew =
            NewTextDialog.Builder()
                .setTitle("确认注销账号")
                .setMessage("联系客服即可注销账号")
                .setRightButtonText("确认")
                .setLeftButtonText("取消")
                .setRightButtonClickListener {
                    CustomerServicesNavigate.openCustomerServicesPage(requireContext())
                }
                .build()

        dialogNew.show(childFragmentManager, null)
    }

    private fun startQrScan() {
        val intent = Intent(requireContext(), QRCodeScanActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_SCAN)
    }

    private fun updateCacheSize() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The size is computed on the IO dispatcher. It is applied to the view after
            // withContext returns, unless the tab's view is gone by then.
            val totalCacheSize = withContext(Dispatchers.IO) {
                CacheUtils.getSize(requireContext())
            }
            viewClearCache.setContentText(totalCacheSize)
        }
    }

    /**
     * Counts are inserted into fixed labels, e.g. liked_article_count 3 gives a label ending in
     * "(3)".
     */
    private fun bindPageData(mineEntity: MineEntity) {
        tvMyLike.text = "我的点赞 (${mineEntity.liked_article_count})"

        tvMyCollection.text = "我的课程 (${mineEntity.liked_course_count})"

        tvVipCardNumber.text = mineEntity.vip_card_num

        tvVipState.text = mineEntity.vip_status

        // The button is hidden for members with isOpenVip. Otherwise the first label is used when
        // isVipExpired and the second when it is not.
        tvOpenVip.apply {
            visibility = if (mineEntity.isOpenVip) View.GONE else View.VISIBLE

            text = if (mineEntity.isVipExpired) {
                "立即续费"
            } else {
                "立即开通"
            }
        }

        // Any non-zero unread count shows the badge, and zero hides it.
        badge.visibility = if (mineEntity.unread_message_count != 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // These two read login state from UserManager, not from mineEntity.
        updateLogoutVisibility()

        updateUserInfoView()
    }

    /**
     * Logout and cancel-account are always shown or hidden together, following
     * UserManager.isLoggedIn.
     */
    private fun updateLogoutVisibility() {
        tvLogout.visibility = if (UserManager.isLoggedIn()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        tvCancelAccount.visibility = if (UserManager.isLoggedIn().not()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Any Exception thrown by CacheUtils.clear becomes false, which the click handler turns into
     * the failure toast.
     */
    suspend fun clearCache(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                CacheUtils.clear(requireContext())
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Steps run in order: upload the image, require a current user, copy it with the new
     * avatar_url, send it with updateMemberInfo, and save the returned user as JSON. Each early
     * return calls hideLoading first.
     */
    private fun updateUserAvatar(imagePath: String) {
        lifecycleScope.launch {
            showLoading()
            val imgUrl = postImage(imagePath)
            if (imgUrl.isNullOrEmpty()) { hideLoading(); return@launch }
            val userEntity = UserManager.currentUser ?: run { hideLoading(); return@launch }
            val newUserInfo = userEntity.copy(avatar_url = imgUrl)
            val updatedUser = try {
                val userServices = ApiFactory.create(MineApi::class.java)
                val updateUserInfoRep = userServices.updateMemberInfo(newUserInfo)
                updateUserInfoRep.getDataSafe()
            } catch (e: Exception) {
                Logger.error("updateUserInfo fail e:${e.message}")
                null
            }
            hideLoading()
            // The user is saved only when the server returns data. The avatar view was already set
            // to the local file in onActivityResult.
            updatedUser?.let {
                UserManager.saveUser(JsonUtils.toJson(updatedUser))
            }
        }
    }

    /**
     * Logged in, it shows the nick and a circle-cropped remote avatar with avatar_def as
     * placeholder. Logged out, it shows avatar_def itself, cropped the same way.
     */
    private fun updateUserInfoView() {
        if (UserManager.isLoggedIn()) {
            tvUserName.text = UserManager.currentUser?.nick
            Glide.with(ivHeadIcon)
                .load(UserManager.currentUser?.avatar_url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.avatar_def)
                .into(ivHeadIcon)
        } else {
            tvUserName.text = "未登录"
            Glide.with(ivHeadIcon)
                .load(R.drawable.avatar_def)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(ivHeadIcon)
        }
    }

    /**
     * An empty path returns null without a network call. Otherwise the file is uploaded under the
     * "bbs/picture" folder, and the returned string is used as the avatar URL.
     */
    suspend fun postImage(imagePath: String): String? {
        if (imagePath.isEmpty()) return null
        return CoreRepository.uploadFile(imagePath, "bbs/picture")
    }

    /**
     * Requesting here means the data reloads whenever the fragment starts again, such as after
     * returning from the login or user info pages.
     */
    override fun onStart() {
        super.onStart()
        requestPageData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Suspends until one of the dialog buttons is clicked; true means confirmed
    suspend fun confirmClearCache(): Boolean {
        // Each button resumes the continuation exactly once with its answer. The dialog is
        // attached to childFragmentManager, so it belongs to this fragment.
        return suspendCancellableCoroutine { continuation ->
            val dialogNew =
                NewTextDialog.Builder()
                    .setTitle("确认清除缓存")
                    .setRightButtonText("确认")
                    .setLeftButtonText("取消")
                    .setRightButtonClickListener {
                        continuation.resume(true)
                    }
                    .setLeftButtonClickListener {
                        continuation.resume(false)
                    }
                    .build()

            dialogNew.show(childFragmentManager, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * A scan result is handled whatever the resultCode. An avatar pick is handled only on
     * RESULT_OK with a non-empty first path in the "result" list. That path is shown in the
     * circle-cropped view at once, before updateUserAvatar uploads it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SCAN) {
            handleScanResult(resultCode, data)
        } else if (requestCode == REQUEST_CODE_CHOOSE_HEAD_ICON && resultCode == Activity.RESULT_OK) {
            data?.let {
                data.getStringArrayListExtra("result")?.let {
                    val imagePath = it.firstOrNull()
                    if (imagePath != null && imagePath.isNotEmpty()) {
                        Glide.with(this@MineFragment)
                            .load(imagePath)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(ivHeadIcon)
                        updateUserAvatar(imagePath)
                    }
                }

            }
        }
    }
}
