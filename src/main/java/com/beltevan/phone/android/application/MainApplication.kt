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
import app.net.e_2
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
            d.a.a.a.a.a.j()
            d.a.a.a.a.a.i()
        }
        // Runs in every build, unlike the two calls above.
        d.a.a.a.a.a.e(application)
    }

    private fun initISNAV() {
        d.l.b.a.a.b().c(ImageLoader { context, path, imageView ->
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
        e_2.g(context)
        e_2.b(HeaderInterceptor(context))
        e_2.b(ResponseInterceptor(context))
        // HTTP logging and Stetho are attached only in debug builds. Release builds keep the
        // header, response and last interceptor.
        if (AppEnvironment.isDebug) {
            e_2.b(HttpLoggingInterceptor())
            e_2.d().b(StethoInterceptor())
        }
        e_2.b(d.k.c.a.a(context))

        d.k.c.a.f.h(ServerConfig.getBaseApiUrl())
    }

    private fun initBase(application: Application) {
        d.k.b.a.e_2.a(application)
    }

    private fun initUpdate(application: Application) {
        val apkUpdateApi = ApkUpdateApi
        apkUpdateApi.g(application.applicationContext)
        val appName = application.getString(R.string.app_name)
        apkUpdateApi.i(com.prinerel.platform.update.a("sampleapp", appName))
        apkUpdateApi.j(object : com.prinerel.platform.update.g.b {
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

        })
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
