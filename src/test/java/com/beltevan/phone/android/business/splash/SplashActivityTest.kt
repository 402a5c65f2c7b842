package com.beltevan.phone.android.business.splash

import android.widget.TextView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SplashActivityTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun firstLaunchShowsThePrivacyDialogWithItsTexts() {
        host.launch()
        assertTrue(host.current is SplashActivity)
        val agree = host.find("tvAgree") as TextView
        assertEquals(agree.context.getString(R.string.main_privacy_dialog_read), agree.text.toString())
        assertTrue(host.find("btnAgree") != null && host.find("btnDisagree") != null)
    }
}
