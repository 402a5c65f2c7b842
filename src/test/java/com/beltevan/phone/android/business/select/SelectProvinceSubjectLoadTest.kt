/*
 * Checks that the province and subject picker, reached by agreeing to the privacy dialog, keeps a
 * loading dialog up while the stub server holds its initSetting request. The test then releases
 * the reply and checks that the loading dialog goes away. Once the dialog is gone it reads the
 * picker's view model for the parsed lists and defaults. The order matters: hold, launch, agree,
 * check loading, release, check data.
 */
package com.beltevan.phone.android.business.select

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.beltevan.phone.android.base.LoadingDialog
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SelectProvinceSubjectLoadTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    /**
     * True while any added fragment of the current activity is a LoadingDialog; it casts
     * host.current, so it can only be called once a FragmentActivity is on screen.
     */
    private fun loadingShown() = (host.current as FragmentActivity).supportFragmentManager.fragments.any { it is LoadingDialog && it.isAdded }

    @Test
    fun afterThePrivacyDialogThePickerLoadsTheInitSettingUnderTheLoadingDialog() {
        // Held before launch so the request is still unanswered when the picker opens.
        server.hold("/school/core/initSetting")
        host.launch()
        host.tap("btnAgree")
        assertTrue(host.waitUntil(5000) { host.current is SelectProvinceSubjectActivity })
        host.waitFor(200)
        assertTrue("loading shows while initSetting is on its way", loadingShown())

        server.release("/school/core/initSetting")
        assertTrue("loading hides once the setting is in", host.waitUntil(3000) { !loadingShown() })
        assertEquals("GET", server.last("/school/core/initSetting").method)
        // ViewModelProvider on the same activity hands back the picker's existing model, so its
        // LiveData holds the values filled from the released reply.
        val model = ViewModelProvider(host.current as FragmentActivity).get(SelectProvinceSubjectViewModel::class.java)
        val areas = model.provinces.value!!
        assertEquals(10, areas.size)
        assertEquals(ProvinceEntity(11, "北京", "B", 90), areas[0])
        assertEquals(listOf(1, 2, 3, 4), model.subjects.value!!.map { it.id })
        assertEquals("事业单位", model.subjects.value!![1].title)
        assertEquals(ProvinceEntity(11, "北京", "B", 90), model.defaultProvince.value)
        assertEquals(SubjectEntity(1, "公务员"), model.defaultSubject.value)
        // No dialog may be left in the screen dump once loading has finished.
        assertFalse(host.screen().contains("(dialog)"))
    }
}
