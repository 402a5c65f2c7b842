package com.beltevan.phone.android.application

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.beltevan.phone.android.R
import com.beltevan.phone.android.application.base.AppEnvironment
import com.beltevan.phone.android.application.base.ServerConfig
import com.beltevan.phone.android.application.interceptor.HeaderInterceptor
import com.beltevan.phone.android.application.interceptor.ResponseInterceptor
import com.beltevan.phone.android.application.logging.HttpLoggingInterceptor
import com.beltevan.phone.android.jump.CourseTabInterceptor
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.ProcessUtils
import com.beltevan.phone.android.utils.StorageManager
import com.beltevan.phone.android.utils.permission.PermissionUtil
import com.prinerel.platform.update.ApkUpdateApi
import com.yuyh.library.imgsel.common.ImageLoader
import app.net.ApiFactory
import app.net.CacheInterceptor
import app.net.OnionNetwork
import app.toast.ToastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.prinerel.platform.update.ApkDownloadConfig
import com.prinerel.platform.update.callback.PermissionHandler
import com.yuyh.library.imgsel.ISNav
import kotlinx.coroutines.launch
import kotlin.properties.Delegates

class MainApplication : Application() {

    companion object {
        private var activityStack: ActivityStack? = null
        /**
         * Reading this before it is assigned throws IllegalStateException.
         */
        var sContext: Context by Delegates.notNull()

        /**
         * Null until onCreate has called initActivityStack.
         */
        val stack: ActivityStack?
            get() = activityStack
    }

    private fun initActivityStack(application: Application) {
        // The guard keeps the callbacks from being registered twice if this runs again.
        if (activityStack == null) {
            activityStack = ActivityStack()
            application.registerActivityLifecycleCallbacks(activityStack)
        }
    }

    /**
     * ServerConfig must be initialized before initNetwork, which reads its base API URL.
     */
    private fun initModules(application: Application) {
        Logger.init(application, false)
        initBase(application)
        initStorage(application)
        ServerConfig.init(application.applicationContext)
        initUser(application)
        initNetwork(application)
        initDebugTools(application)
        initPlugins(application)
        initISNAV()
        initPush(application)
        initUpdate(application)
    }

    private fun initDebugTools(application: Application) {
        // debug builds only
        if (AppEnvironment.isDebug) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        registerRouteTables(application)
        // Runs in every build, unlike the two calls above.
        ARouter.init(application)
    }

    /**
     * The route tables that the build's register plugin would name: ARouter reads them from its
     * cache when the app version is unchanged, since it cannot scan this runtime's class files.
     */
    private fun registerRouteTables(application: Application) {
        val info = application.packageManager.getPackageInfo(application.packageName, 0)
        val routes = "com.alibaba.android.arouter.routes.ARouter$$"
        application.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", setOf(routes + "Root$\$app", routes + "Root$\$arouterapi", routes + "Providers$\$arouterapi"))
            .putString("LAST_VERSION_NAME", info.versionName)
            .putInt("LAST_VERSION_CODE", info.versionCode)
            .apply()
    }

    private fun initISNAV() {
        ISNav.getInstance().init(ImageLoader { context, path, imageView ->
            Glide.with(context).load(path).into(imageView)
        })
    }

    private fun initPlugins(application: Application) {
        JumpManager.addInterceptor(CourseTabInterceptor())
    }

    private fun initStorage(application: Application) {
        StorageManager.getOrCreate(application.applicationContext).initialize(application.applicationContext)
    }

    private fun initNetwork(application: Application) {
        val context = application.applicationContext
        OnionNetwork.init(context)
        OnionNetwork.addInterceptor(HeaderInterceptor(context))
        OnionNetwork.addInterceptor(ResponseInterceptor(context))
        // HTTP logging and Stetho are attached only in debug builds. Release builds keep the
        // header, response and last interceptor.
        if (AppEnvironment.isDebug) {
            OnionNetwork.addInterceptor(HttpLoggingInterceptor())
            OnionNetwork.getClientBuilder().addNetworkInterceptor(StethoInterceptor())
        }
        OnionNetwork.addInterceptor(CacheInterceptor(context))

        ApiFactory.setBaseUrl(ServerConfig.BASE_API_URL)
    }

    private fun initBase(application: Application) {
        ToastManager.init(application)
    }

    private fun initUpdate(application: Application) {
        val apkUpdateApi = ApkUpdateApi
        apkUpdateApi.init(application.applicationContext)
        val appName = application.getString(R.string.app_name)
        apkUpdateApi.downloadConfig = ApkDownloadConfig("sampleapp", appName)
        apkUpdateApi.permissionHandler = object : PermissionHandler {
            override fun requestPermission(
                activity: FragmentActivity,
                permission: String,
                callback: (Boolean) -> Unit
            ) {
                // The permission request suspends, so it runs in the activity's lifecycle scope.
                // If the activity is destroyed first, the coroutine is cancelled and callback is
                // never invoked.
                activity.lifecycleScope.launch {
                    val granted = PermissionUtil.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
                    callback(granted)
                }
            }

        }
    }

    private fun initUser(application: Application) {
        UserManager.init(application)
    }

    private fun initPush(application: Application) {
        WxApiManager.getOrCreate(application.applicationContext).register()
    }

    override fun onCreate() {
        super.onCreate()
        initActivityStack(this)
        // If getInstance returns null, no crash handler is initialized.
        CrashHandler.getInstance()?.init(this)

        // The activity stack and crash handler above are set up in every process. The remaining
        // modules are initialized only in the main process.
        val isMainProcess = ProcessUtils.isMainProcess(this)
        if (!isMainProcess) {
            return
        }

        initModules(this)
    }
}
