/*
 * Covers the avatar change on the Mine tab for a logged-in member. A chooser backed out of sends
 * nothing, and a picked 300 by 200 picture is uploaded as a 200 by 200 square and saved on the
 * member. A later picture picked for a discussion post keeps its size. Checks read the stub
 * store's member record and stored files, and decode the stored bytes to get bitmap sizes.
 */
package com.beltevan.phone.android.business.main.ui.mine

import android.graphics.BitmapFactory
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.logIn
import com.beltevan.phone.android.business.main.openMainScreen
import com.beltevan.phone.android.business.main.pictureFile
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.host.AppHost
import com.google.gson.JsonParser
import stubs.server.StubServer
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
class MineAvatarTest {
    private val server = AppHost.startServer()
    private val host = AppHost(server)
    private val phone = "13800000002"

    @After
    fun stop() = server.shutdown()

    @Test
    fun aPickedPictureCutToItsSquareIsUploadedAsTheAvatarAndABackedOutPickChangesNothing() {
        host.openMainScreen()
        host.tap("btnIgnore")
        host.logIn(phone)
        host.tap("navigation_mine"); host.waitFor(1000)
        // The avatar URL before any pick is kept to show that the upload changed it.
        val before = server.store().memberByPhone(phone).get("avatar_url").asString

        // the chooser closed with the back key: nothing is picked, nothing sent
        host.tap("ivHeadIcon"); host.waitFor(300)
        assertTrue(host.screen(), host.screen().contains("chooser"))
        host.back(); host.waitFor(300)
        assertTrue(host.current is MainActivity)
        // No upload request at all follows the back key: last gives null for a path never
        // requested.
        assertEquals(null, server.last("/member/upload/file"))

        host.tap("ivHeadIcon"); host.waitFor(300)
        assertTrue(host.pick(pictureFile("me.png", 300, 200).path)); host.waitFor(2000)
        assertTrue(host.current is MainActivity)
        val avatar = server.store().memberByPhone(phone).get("avatar_url").asString
        assertFalse(avatar == before)
        assertTrue(server.requests("/member/client/updateMemberInfo").isNotEmpty())
        // The logged-in user held by UserManager must end with the stored avatar path, so the
        // app's own copy was updated as well as the server's.
        assertTrue(UserManager.currentUser!!.avatar_url!!.endsWith(avatar))
        // the picker cut the middle square out and sized it as the app asks (200 x 200)
        val uploaded = server.store().file(avatar).bytes
        // Decoding the stored bytes gives the uploaded size: the middle square of a 300 x 200
        // picture is 200 x 200, which is also the size asked for.
        val size = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size)
        assertEquals(200, size.width)
        assertEquals(200, size.height)

        // a later plain pick, a discussion's picture, is sent as it is and not cut to the avatar's square
        host.tap("navigation_bbs"); host.waitFor(1000)
        host.tap("讨论"); host.waitFor(1000)
        host.tap("tvPost"); host.waitFor(300)
        host.type("etInputComment", "今天的笔记")
        host.tap("ivSelectImage"); host.waitFor(300)
        assertTrue(host.pick(pictureFile("notes.png", 300, 200).path)); host.waitFor(500)
        host.tap("tvSend"); host.waitFor(1000)
        // The post body names the uploaded file by pic_url, and its bytes must still decode to 300
        // x 200, the picked picture's size.
        val post = JsonParser.parseString(StubServer.bodyOf(server.last("/school/bbs/post"))).asJsonObject
        val picture = server.store().file(post.get("pic_url").asString).bytes
        val shape = BitmapFactory.decodeByteArray(picture, 0, picture.size)
        assertEquals(300, shape.width)
        assertEquals(200, shape.height)
    }
}
