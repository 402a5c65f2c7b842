/*
 * Checks that a guest's province and subject choice survives a relaunch without going through the
 * picker again. The first launch picks both without logging in, so nothing is sent to
 * updateMemberInfo. The stored choice is then read back from the store's file as JSON. A lifecycle
 * callback registered before the second launch records each created activity, showing that the
 * splash ran and the picker did not.
 */
package com.beltevan.phone.android.business.select

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.TextView
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.splash.SplashActivity
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.host.AppHost
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SelectProvinceSubjectGuestSaveTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun aGuestsChoiceIsStoredAndASecondLaunchGoesStraightToTheHomeTab() {
        host.launch()
        host.tap("btnAgree")
        assertTrue(host.waitUntil(5000) { host.current is SelectProvinceSubjectActivity && host.find("上海") != null })
        host.tap("上海")
        host.tap("银行招聘")
        assertTrue(host.waitUntil(3000) { host.current is MainActivity })
        // A guest has no member record on the server to update, so the choice must stay local.
        assertTrue(server.requests("/member/client/updateMemberInfo").isEmpty())

        // what UserManager reads at init: the "guest" entry of its store, read afresh from the disk
        val app = RuntimeEnvironment.getApplication()
        // The store's backing file is loaded as Java properties from the app's files dir; its
        // guest key holds a UserEntity serialised as JSON.
        val stored = Properties().apply { File(app.filesDir, "mmkv/user_prefs_me.properties").inputStream().use { load(it) } }
        val guest = Gson().fromJson(stored.getProperty("guest"), UserEntity::class.java)
        assertEquals(listOf<Any?>(31, "上海", 4, "银行招聘"), listOf(guest.province_id, guest.province, guest.subject_id, guest.subject))

        // Registered after the first launch, so the list records only activities created by the
        // second one.
        val opened = ArrayList<Class<*>>()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { opened.add(activity.javaClass) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        host.launch()
        // Requiring SplashActivity in the list shows that the second launch really went through
        // start-up and did not simply reuse the old MainActivity.
        assertTrue(host.waitUntil(5000) { host.current is MainActivity && SplashActivity::class.java in opened })
        assertTrue(SelectProvinceSubjectActivity::class.java !in opened)
        // The label's safe cast yields null until the view exists, so the wait keeps polling
        // instead of throwing.
        assertTrue(host.waitUntil(3000) { (host.find("tvTarget") as? TextView)?.text?.toString() == "银行招聘" })
    }
}
