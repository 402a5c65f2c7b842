/*
 * Goes through a first launch, with the privacy agreement followed by a province and then a
 * subject choice. It then checks that a second launch skips the agreement and goes straight to a
 * new main screen.
 */
package com.beltevan.phone.android.business.main

import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainNavigatorTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun aGuestWithProvinceAndSubjectGoesStraightToMainOnTheNextLaunch() {
        host.launch()
        host.tap("btnAgree")
        host.waitFor(2200)
        assertTrue(host.current is SelectProvinceSubjectActivity)
        host.tap("上海")
        host.pump()
        host.tap("事业单位")
        host.waitFor(500)
        val main = host.current
        assertTrue(main is MainActivity)

        host.launch()
        // Right after the second launch there is no agreement button, because the earlier consent
        // was kept.
        assertNull(host.find("btnAgree"))
        host.waitFor(2200)
        assertTrue(host.current is MainActivity)
        // A different instance shows that the second launch created the main screen rather than
        // leaving the first one in place.
        assertNotSame(main, host.current)
    }
}
