package app.cylatix.duome.chatroom

import android.Manifest
import android.os.Looper.getMainLooper
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.cylatix.duome.*
import app.cylatix.duome.bus.LiveDataBus
import app.cylatix.duome.chatroom.entity.*
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.network.ApiClient
import app.cylatix.pro.R
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import com.google.gson.JsonParser
import databinding.MicItemBinding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.channel.RoomChannel
import stubs.voice.VoiceEngine
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ChatRoomScreenTest {
    private val c by lazy { launchRoom() }
    private val ui get() = c.get()
    private val b get() = ui.mViewBinding

    @Before
    fun setUp() = startServer()

    private fun tick(ms: Long = 300) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun send(json: String) = RoomChannel.send("1", "{$json}").also { tick() }

    private fun seat(i: Int) = MicItemBinding.bind(b.micView.findViewHolderForAdapterPosition(i)!!.itemView)

    private fun shown(tag: String) = ui.supportFragmentManager.findFragmentByTag(tag) != null

    @Test
    fun showsRoomNameAndCuteId() {
        val room = enterRoom().room!!
        c
        assertTrue(windowTexts().containsAll(listOf(room.name, "ID: ${room.cuteId}")))
    }

    @Test
    fun inputTakesAtUserSendsAndFollowsKeyboard() {
        ViewModelProvider(ui)[ChatRoomVM::class.java].updateUserContainer(
            ChatRoomUserContainerEntity().apply { user = UserBean().apply { id = 1002; nickname = "Bo" } })
        tick()
        assertTrue(b.inputView.isShown)
        (b.inputView.getChildAt(0) as EditText).append("hi")
        b.inputView.btnSendView.performClick()
        waitUntil { tick(20); "@Bo hi" in windowTexts() }
        assertEquals("", b.inputView.content)
        b.inputView.onKeyboardHeightChanged(300)
        assertEquals(-300f, b.inputView.translationY)
    }

    @Test
    fun bottomBarShowsUnreadAndRoutesButtons() {
        val bar = b.bottomView
        val badge = bar.getChildAt(2) as TextView
        LiveDataBus.with("TotalUnreadMessageCount", Int::class.java).value = 3
        idle()
        assertTrue(badge.isShown && badge.text == "3")
        LiveDataBus.with("TotalUnreadMessageCount", Int::class.java).value = 0
        idle()
        assertFalse(badge.isShown)
        bar.btnSendView.performClick()
        assertTrue(b.inputView.isShown)
        mapOf(bar.btnMessageView to "ChatroomConversationListDialog", bar.giftView to "ChatRoomGiftDialog",
            bar.btnMenuView to "ChatRoomMenuDialog").forEach { (v, tag) -> v.performClick(); tick(); assertTrue(shown(tag)) }
    }

    @Test
    fun micGridLaysOutSeatsRoutesTapsShowsSpeakersAndClearsPk() {
        shadowOf(ui.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(4, (b.micView.layoutManager as GridLayoutManager).spanCount)
        assertEquals(8, b.micView.adapter!!.itemCount)
        tick()
        seat(0).root.performClick()
        tick()
        assertTrue(shown("ChatRoomUserInfoDialog"))
        assertFalse(b.bottomView.btnMicView.isShown)
        val me = enterRoom().roomUser!!.user!!.nickname
        seat(1).root.performClick()
        waitUntil { tick(20); seat(1).tvName.text == me }
        val mic = b.bottomView.btnMicView
        val before = mic.text
        assertTrue(mic.isShown)
        mic.performClick()
        assertNotEquals(before, mic.text)
        seat(1).root.performClick()
        tick()
        assertTrue(ui.getString(R.string.ac_) in windowTexts())
        VoiceEngine.pushLevels(mapOf(MyApplication.userInfo.id to 0.6f))
        tick()
        assertTrue(seat(1).vSpeaking.isShown && !seat(0).vSpeaking.isShown)
        val seats = JsonParser.parseString(RoomChannel.attributes("1")["seats"]).asJsonArray
        seats.forEach { it.asJsonObject.addProperty("pkValue", 7) }
        RoomChannel.setAttribute("1", "seats", seats.toString())
        tick()
        assertEquals("7", seat(0).tvPk.text.toString())
        send(""""type":1106,"pkEntity":{}""")
        assertFalse(seat(0).tvPk.isShown)
    }

    @Test
    fun rankViewShowsTopThreeAndOnlineCount() {
        val top = runBlocking { ApiClient.roomApiService.getRoomRankList("1", 0, 3) }.data!!.list!!
        c
        waitUntil { top.joinToString("  ") { it.user!!.nickname!! } in windowTexts() }
        assertTrue(ui.getString(R.string.r_online, RoomChannel.members("1").size) in windowTexts())
    }

    @Test
    fun giftEffectHidesAfterSecondsAndPlayerPausesAndReleases() {
        val gift = """"type":1102,"roomUser":{"user":{"nickname":"Al"}},"giftContainerEntity":{"name":"Rocket","count":2,"displayType":1}"""
        c
        send(gift)
        assertTrue("Al sent Rocket x2" in windowTexts())
        assertTrue(b.animPlayerView.isShown)
        tick(3500)
        assertFalse(b.chatRoomGiftEffects.isShown || b.animPlayerView.isShown)
        send(gift)
        c.pause()
        assertFalse(b.chatRoomGiftEffects.isShown || b.animPlayerView.isShown)
        c.stop().destroy()
        assertNull(b.animPlayerView.drawable)
    }

    @Test
    fun newMessageTipShowsWhenScrolledUpAndScrollsDownOnTap() {
        val list = b.chatMsgRecyclerView
        repeat(30) { send(""""type":2,"content":"m$it"""") }
        list.scrollToPosition(0)
        tick()
        send(""""type":2,"content":"last"""")
        assertTrue(b.btnNewMessageTip.isShown)
        b.btnNewMessageTip.performClick()
        tick()
        assertFalse(b.btnNewMessageTip.isShown)
        assertEquals(30, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }
}
