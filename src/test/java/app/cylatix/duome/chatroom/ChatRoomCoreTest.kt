/*
 * Robolectric tests of the chat room's core behaviour, driven through RoomChannel and the
 * StubServer. They cover sending text, other members' chat, gifts, bans, seat invitations, member
 * alerts, clearing, seat attributes, online count, PK and following. Every test except
 * uploadTokenSendsQuery calls open, which starts the server, sets the current user id (1001 by
 * default) and launches room 1. send serializes a message of the given type and sends it to the
 * whole room, or privately to one user id. It then idles the looper so the screen has handled it.
 */
package app.cylatix.duome.chatroom

import android.Manifest
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.cylatix.duome.*
import app.cylatix.duome.chatroom.adapter.ChatRoomMessageAdapter
import app.cylatix.duome.chatroom.entity.*
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.chatroom.vm.extend.setAllowVoice
import app.cylatix.duome.network.ApiClient
import app.cylatix.pro.R
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.channel.RoomChannel
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatRoomCoreTest {
    private lateinit var ui: ChatRoomUI
    /**
     * b and vm are read on each use; ViewModelProvider returns the activity's existing ChatRoomVM
     * rather than a new one.
     */
    private val b get() = ui.mViewBinding
    private val vm get() = ViewModelProvider(ui)[ChatRoomVM::class.java]
    /**
     * A channel listener that ignores every callback, used to add a member who only has to be
     * present.
     */
    private val absent = object : RoomChannel.Listener {
        override fun onMessage(json: String, private: Boolean) = Unit
        override fun onAttributes(attributes: Map<String, String>) = Unit
        override fun onMemberCount(count: Int) = Unit
        override fun onRemoved() = Unit
    }

    private fun open(user: Long = 1001) {
        startServer()
        // The id is set before launch so the room is entered as this user.
        MyApplication.userInfo = UserBean().apply { id = user }
        ui = launchRoom().get()
    }

    private fun user(id: Long, name: String) = ChatRoomUserContainerEntity().apply { user = UserBean().apply { this.id = id; nickname = name } }

    private fun send(type: Int, to: Long? = null, fill: ChatRoomMessageEntity.() -> Unit = {}) {
        val json = ApiClient.gson.toJson(ChatRoomMessageEntity().apply { this.type = type; fill() })
        if (to == null) RoomChannel.send("1", json) else RoomChannel.sendTo("1", to, json)
        idle()
    }

    /**
     * The message list's backing data, read straight from its adapter.
     */
    private fun chat() = (b.chatMsgRecyclerView.adapter as ChatRoomMessageAdapter).data

    private fun type(text: String) {
        (b.inputView.getChildAt(0) as EditText).setText(text)
        b.inputView.btnSendView.performClick()
        idle()
    }

    @Test
    fun sendTextBlankAndDisconnected() {
        open()
        type("hello")
        type("   ")
        // The whitespace-only entry is not sent, so hello is the only message.
        assertEquals(listOf("hello"), chat().map { it.content })
        // After 1001 is kicked, sending shows the ach toast and adds nothing to the list.
        RoomChannel.kick("1", 1001)
        idle()
        type("late")
        assertTrue(ShadowToast.showedCustomToast(ui.getString(R.string.ach), android.R.id.message))
        assertEquals(1, chat().size)
    }

    @Test
    fun otherMemberMessage() {
        open()
        send(2) { content = "hi all"; roomUser = user(1004, "Dan") }
        assertEquals("Dan", chat().single().roomUser?.user?.nickname)
    }

    @Test
    fun giftBroadcast() {
        open()
        // Type 1102 carrying a gift shows the gift effect view and also adds one chat entry of
        // that type.
        send(1102) { roomUser = user(1004, "Dan"); giftContainerEntity = ChatRoomGiftEntity().apply { name = "Rose"; count = 2 } }
        assertEquals(View.VISIBLE, b.chatRoomGiftEffects.visibility)
        assertEquals(1102, chat().single().type)
    }

    @Test
    fun banAndUnban() {
        open()
        // The status object is captured once, so the later asserts pass only if these messages
        // update this same object in place.
        val status = vm.roomData.value!!.roomUser!!.roomUserStatus!!
        // Private 1303 messages with MSG and VOICE clear allowMsg and allowVoice, and 1304
        // messages with the same values set them back.
        send(1303, 1001) { obj = "MSG" }
        send(1303, 1001) { obj = "VOICE" }
        assertFalse(status.allowMsg || status.allowVoice)
        send(1304, 1001) { obj = "MSG" }
        send(1304, 1001) { obj = "VOICE" }
        assertTrue(status.allowMsg && status.allowVoice)
        vm.setAllowVoice(false)
        assertFalse(status.allowVoice)
    }

    @Test
    fun uploadTokenSendsQuery() {
        var url: HttpUrl? = null
        // The interceptor sits on a new client built from the shared one, so it records the URL
        // without changing the app's client.
        val client = ApiClient.okHttp.newBuilder().addInterceptor { url = it.request().url; it.proceed(it.request()) }.build()
        val api = ApiClient.retrofit.newBuilder().client(client).build().create(VerificationApi::class.java)
        // The interceptor records the URL before proceed, so the check works even though no server
        // is running here; runCatching absorbs the failed call.
        runCatching { runBlocking { api.getUploadToken(hashMapOf("type" to "cover")) } }
        assertEquals("cover", url?.queryParameter("type"))
    }

    @Test
    fun inviteConfirmTakesSeat() {
        open()
        // The microphone permission is granted first, so taking the seat needs no permission
        // prompt.
        shadowOf(ui.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // For one API call, user 1002 puts 1001 on seat 1; the id then goes back to 1001, which
        // receives the aca alert.
        MyApplication.userInfo.id = 1002
        runBlocking { ApiClient.roomApiService.takeUpMic(hashMapOf("roomId" to 1, "userId" to 1001, "position" to 1)) }
        MyApplication.userInfo.id = 1001
        waitUntil { ui.getString(R.string.aca) in windowTexts() }
        vm.alertStyle!!.confirmListener!!.onClick(b.root)
        waitUntil { vm.micQueueMap.value!!.values.any { it.user?.user?.id == 1001L } }
    }

    @Test
    fun memberAlertKicks() {
        open(1003)
        // 1005 joins with the silent listener so there is a member to remove.
        RoomChannel.join("1", 1005, absent)
        // A private 1300 message naming Eve, sent to 1003, shows the acb alert with her name. Its
        // confirm listener then removes 1005 from the room.
        send(1300, 1003) { roomUser = user(1005, "Eve") }
        assertTrue(ui.getString(R.string.acb, "Eve") in windowTexts())
        vm.alertStyle!!.cancelListener!!.onClick(b.root)
        vm.alertStyle!!.confirmListener!!.onClick(b.root)
        waitUntil { 1005L !in RoomChannel.members("1") }
    }

    @Test
    fun clearScreen() {
        open()
        send(2) { content = "a" }
        // Type 8000 with subType 8003 empties the chat list.
        send(8000) { subType = 8003 }
        assertTrue(chat().isEmpty())
    }

    @Test
    fun seatsAndOnlineCount() {
        open()
        val count = vm.onlineCount.value!!
        RoomChannel.join("1", 1005, absent)
        idle()
        // One more channel member raises the view model's online count by exactly one.
        assertEquals(count + 1, vm.onlineCount.value)
        val seat = ChatRoomMicQueueEntity().apply { position = 0; user = user(1005, "Eve") }
        // A seats attribute holding one entry shrinks the seat grid to one item and shows Eve's
        // name.
        RoomChannel.setAttribute("1", "seats", ApiClient.gson.toJson(listOf(seat)))
        idle()
        assertEquals(1, b.micView.adapter!!.itemCount)
        assertTrue("Eve" in windowTexts())
    }

    @Test
    fun pkCountdownAndResult() {
        open()
        // 1105 with an end time 60 s ahead shows the countdown; 1106 then hides it and adds the
        // ChatRoomPkResultDialog fragment.
        send(1105) { pkEntity = PkEntity().apply { endTime = System.currentTimeMillis() + 60000 } }
        assertEquals(View.VISIBLE, b.pkCountDownTimerContainer.visibility)
        send(1106) { pkEntity = PkEntity() }
        assertEquals(View.GONE, b.pkCountDownTimerContainer.visibility)
        assertNotNull(ui.supportFragmentManager.findFragmentByTag("ChatRoomPkResultDialog"))
    }

    @Test
    fun followFlipsIcon() {
        open()
        // Drawables match by constant state when both come from the same resource.
        val icon = { id: Int -> b.ivFollow.drawable.constantState == ui.getDrawable(id)!!.constantState }
        b.ivFollow.performClick()
        waitUntil { icon(R.mipmap.dy) }
        // Advances looper time by one second so the second click is not close in time to the
        // first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        b.ivFollow.performClick()
        waitUntil { icon(R.mipmap.dx) }
    }
}
