/*
 * Checks that an articleDetail app link opens ArticleDetailActivity with the id from its query,
 * and that the page then asks the server for that article.
 */
package com.beltevan.phone.android.jump

import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RouteLinkTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)

    @After
    fun stop() = server.shutdown()

    @Test
    fun appLinkRoutesToItsScreenWithItsParameters() {
        val main = host.openMainScreen()
        host.tap("忽略此版本")
        JumpManager.open(main, "ngk://app.example/article/articleDetail?id=803")
        host.waitFor(500)
        val detail = host.current as ArticleDetailActivity
        // The query's id=803 arrives in articleId as the number 803.
        assertEquals(803, detail.articleId)
        // The ?. chain gives null until a request is recorded; waitUntil keeps checking until one
        // with id=803 is there.
        assertTrue(host.waitUntil { server.last("/school/knowl/articleDetail")?.path?.contains("id=803") == true })
    }
}
