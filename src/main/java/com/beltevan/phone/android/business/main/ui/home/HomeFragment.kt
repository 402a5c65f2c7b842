/*
 * Builds the home tab: once the view exists it wires the collapsing header, search, customer
 * service and subject label, then fetches the home page for the current province and subject. The
 * response becomes a banner carousel, one module view per floor and a stage tab view, all in one
 * shared container. requestData drives loading and bindHomePage does the layout. subjectId and
 * provinceId hold the ids of the last fetch, and onResume refetches only when the user's ids
 * differ. Tab course lists are paged through loadMoreRequest, which calls the tag endpoint and
 * passes the list, or null on failure, to a callback.
 */
package com.beltevan.phone.android.business.main.ui.home

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.main.ui.home.data.Banner
import com.beltevan.phone.android.business.main.ui.home.data.Floor
import com.beltevan.phone.android.business.main.ui.home.data.HomeApi
import com.beltevan.phone.android.business.main.ui.home.data.HomePageResponse
import com.beltevan.phone.android.business.main.ui.home.data.Stage
import com.beltevan.phone.android.business.main.ui.home.view.HomeModuleView
import com.beltevan.phone.android.business.main.ui.home.view.HomeTabView
import com.beltevan.phone.android.business.main.ui.home.view.LoadMoreRequest
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.ui.helper.dpToPx
import com.beltevan.phone.android.view.StatusBarHolderLinearLayout
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import app.net.ApiFactory
import kotlin.properties.Delegates
import kotlinx.coroutines.launch

class HomeFragment : BaseFragment() {

    /**
     * Header colour at the top of the scroll; 0 as an ARGB int is fully transparent.
     */
    private var startColor: Int = 0

    private val endColor: Int = Color.WHITE

    /**
     * Pixels of app bar offset over which the header blends from startColor to endColor;
     * initListeners replaces it with 100 dp in pixels.
     */
    var scrollRange: Int = 100
        private set

    private var colorEvaluator = ArgbEvaluator()

    private val homeService by lazy { ApiFactory.create(HomeApi::class.java) }

    private val scrollListener: AppBarLayout.OnOffsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(layout: AppBarLayout, offset: Int) {
            // The offset is zero or negative while the bar collapses; for example, an offset of
            // -50 with a scrollRange of 200 gives 0.25, and any offset past scrollRange clamps to
            // 1, so the header stays white.
            val fraction = Math.abs(offset / scrollRange.toFloat()).coerceAtMost(1f)
            val header = requireView().findViewById<StatusBarHolderLinearLayout>(R.id.headerLayout)
            header.setBackgroundColor(colorEvaluator.evaluate(fraction, startColor, endColor) as Int)
        }
    }

    /**
     * Set once at construction and then overwritten by getHomePageInfo with the ids it fetched
     * with; onResume compares the user's current ids against these.
     */
    private var subjectId: Int? = UserManager.getCurrentSubject()?.id

    private var provinceId: Int? = UserManager.getCurrentProvince()?.id

    /**
     * Both the "more" text and its icon open the floor's more_url through JumpManager; setData
     * then fills the module from the floor.
     */
    private fun createFloorView(floor:Floor): HomeModuleView {
        val ctx = requireContext()
        val moduleView = HomeModuleView(ctx)
        // more
        moduleView.findViewById<TextView>(R.id.tvMore).setOnClickListener {
            JumpManager.open(requireContext(), floor.more_url)
        }
        // icon
        moduleView.findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            JumpManager.open(requireContext(), floor.more_url)
        }

        moduleView.setData(floor)
        return moduleView
    }

    /**
     * Only addStageTabs assigns it, so reading it before a non-empty stage list is bound throws
     * IllegalStateException.
     */
    var homeTabView: HomeTabView by Delegates.notNull()

    /**
     * Created once and handed to every HomeTabView that addStageTabs builds.
     */
    private val loadMoreRequest: LoadMoreRequest by lazy {
        object : LoadMoreRequest {
            override fun requestMore(
                tagId: Int,
                offset: Int,
                limite: Int,
                callBack: (List<CourseDetailEntity>?) -> Unit,
            ) {
                lifecycleScope.launch {
                    // Any exception from the request or from getDataSafe is logged and turned into
                    // null, so the callback must treat null as a failed page.
                    val data = try {
                        homeService.getCourseByTag(tagId,offset, limite).getDataSafe()
                    } catch (e: Exception) {
                        Logger.error("getDataSafe error e=${e.message}")
                        null
                    }
                    callBack(data)
                }
            }
        }
    }

    /**
     * With loadMore true it only shows and hides the loading state. With false it fetches and
     * binds the page, and it catches bind errors so that hideLoading still runs. A null response
     * leaves the previous content in place.
     */
    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launchWhenCreated {
            showLoading()
            if (loadMore) {
                hideLoading()
                return@launchWhenCreated
            }
            val rsp = getHomePageInfo()
            if (rsp != null) {
                try {
                    bindHomePage(rsp)
                } catch (e: Exception) {
                    Logger.error("Home Page error =${e.message}", e)
                }
            }
            hideLoading()
        }
    }


    private fun initListeners() {
        scrollRange = dpToPx(100);
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(scrollListener)
        requireView().findViewById<View>(R.id.searchLayout).setOnClickListener {
            // 搜索
            ARouter.getInstance().build("/main/search")
                .withSerializable("productType", "course")
                .navigation(requireContext())
        }
        requireView().findViewById<ImageView>(R.id.ivCustomerService).setOnClickListener {
            CustomerServicesNavigate.openCustomerServicesPage(requireContext())
        }

        requireView().findViewById<TextView>(R.id.tvTarget).let { tv ->
            val subject = UserManager.getCurrentSubject()
            tv.text = subject?.title
            // Keeps the label in step with subject changes made elsewhere, such as in the
            // selector, for as long as the view lives.
            UserManager.userLiveData.observe(viewLifecycleOwner) {
                (requireView().findViewById<TextView>(R.id.tvTarget)).text =
                    UserManager.getCurrentSubject()?.title
            }
            tv.setOnClickListener {
                SelectProvinceSubjectActivity.Launcher.launch(
                    requireActivity(),
                    false,
                    "subject",
                    3
                )
            }
        }

    }

    /**
     * Passes the same list as both adapter arguments. The click handler opens app_url only for
     * items of the home data Banner type.
     */
    private fun showBanners(banners: List<Banner>) {
        val bannerView = requireView().findViewById<com.youth.banner.Banner<*, *>>(R.id.banner)
        // This binds the banner to this fragment's view lifecycle.
        bannerView.addBannerLifecycleObserver(viewLifecycleOwner).
            setIndicator(CircleIndicator(requireContext()))
            .setAdapter(HomeBannerAdapter(banners, banners).also {
            it.setOnBannerListener { data, position ->
                if (data is com.beltevan.phone.android.business.main.ui.home.data.Banner) {
                    JumpManager.open(requireActivity(), data.app_url)
                }
            }
        })
    }

    /**
     * Appends one module per floor in list order, with every module sharing a single LayoutParams
     * instance.
     */
    private fun addFloorViews(floors: List<Floor>) {
        val layoutParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        floors
            .map {
                createFloorView(it)
            }.forEach {
                requireView().findViewById<LinearLayout>(R.id.llModuleContainer)
                    .addView((it), layoutParam)
            }
    }

    /**
     * The container is cleared before floors are added, so a refetch does not stack duplicate
     * modules. Stage tabs are added after the floors, so they sit at the bottom.
     */
    private fun bindHomePage(data: HomePageResponse) {
        showBanners(data.banners)
        requireView().findViewById<LinearLayout>(R.id.llModuleContainer)
            .removeAllViews()
        addFloorViews(data.floors)
        addStageTabs(data.stages)
    }




    /**
     * A null or empty list adds nothing and leaves homeTabView as it was. Otherwise a new tab view
     * replaces the field and gets loadMoreRequest before setTabView. Each stage is paired with its
     * courses, with null courses becoming an empty list.
     */
    private fun addStageTabs(data: List<Stage>?) {
        data?.let { stages ->
            if (stages.isEmpty()) {
                return
            }
            homeTabView = HomeTabView(requireContext())

            val layoutParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            requireView().findViewById<LinearLayout>(R.id.llModuleContainer)
                .addView(homeTabView, layoutParam)

            homeTabView.loadMoreRequest = loadMoreRequest
            stages.map {
                Pair(it, it.courses ?: ArrayList())
            }.also {
                homeTabView.setTabView(it)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.main_tab_fragment_home, container, false)

        return root
    }

    /**
     * Refetches only when the current subject or province id differs from those of the last fetch,
     * for example after returning from the selector. Otherwise the existing content stays.
     */
    override fun onResume() {
        super.onResume()
        val currentSubject = UserManager.getCurrentSubject()
        val currentProvince = UserManager.getCurrentProvince()
        if(currentSubject?.id != subjectId || currentProvince?.id != provinceId){
            requestData(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
        requestData(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Records the ids before the call, so even a failed fetch counts as done for them and onResume
     * will not retry until the ids change again. Exceptions become null.
     */
    private suspend fun getHomePageInfo(): HomePageResponse? {
        return try {
            subjectId = UserManager.getCurrentSubject()?.id
            provinceId = UserManager.getCurrentProvince()?.id
            val result = homeService.getHomePage( provinceId, subjectId).getDataSafe()
            result
        } catch (e: Exception) {
            Logger.error("getDataSafe error e=${e.message}")
            null
        }
    }


    /**
     * 如果Banner里面展示一些自定义的布局，继承BannerAdapter即可
     */
    class HomeBannerAdapter(private val bannerList: List<com.beltevan.phone.android.business.main.ui.home.data.Banner>, data: List<com.beltevan.phone.android.business.main.ui.home.data.Banner>?) : BannerImageAdapter<com.beltevan.phone.android.business.main.ui.home.data.Banner>(data) {

        /**
         * Loads pic_url into the holder's image with Glide, using rounded corners of radius 30
         * pixels. A null holder is skipped.
         */
        override fun onBindView(
            holder: BannerImageHolder?,
            data: com.beltevan.phone.android.business.main.ui.home.data.Banner?,
            position: Int,
            size: Int
        ) {
            holder?.let { h -> h.itemView.let {
                Glide.with(it)
                    .load(data?.pic_url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                    .into(h.imageView)
            } }
        }
    }
}
