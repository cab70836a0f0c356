/*
 * Robolectric screen tests on a 360 by 640 dp configuration. They cover the room title, the input,
 * the bottom bar, the seat grid, the rank strip, gift effects and the new message tip. setUp
 * starts the StubServer, and the activity is launched lazily on first use of c, so a test can
 * fetch server data before launch. tick advances the main looper clock, and send wraps a JSON body
 * in braces and broadcasts it to room 1.
 */
package app.cylatix.duome.chatroom

import android.graphics.Rect
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.cylatix.duome.*
import app.cylatix.duome.bus.LiveDataBus
import app.cylatix.duome.chatroom.entity.ChatRoomUserContainerEntity
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.network.ApiClient
import app.cylatix.pro.R
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import databinding.MicItemBinding
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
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
    /**
     * The argument is the body without braces; for example, "type":2 is sent as {"type":2}.
     */
    private fun send(json: String) = RoomChannel.send("1", "{$json}").also { tick() }
    /**
     * Binds the seat's current item view again on each call, so checks see the current row.
     */
    private fun seat(i: Int) = MicItemBinding.bind(b.micView.findViewHolderForAdapterPosition(i)!!.itemView)
    /**
     * Puts an unread total on the bus and idles so the badge updates.
     */
    private fun unread(n: Int) = LiveDataBus.with("TotalUnreadMessageCount", Int::class.java).setValue(n).also { idle() }

    @Test
    fun roomNameAndId() {
        val room = enterRoom().room!!
        // Reading c here is what launches the screen.
        c
        assertTrue(windowTexts().containsAll(listOf(room.name, "ID: ${room.cuteId}")))
    }

    @Test
    fun inputView() {
        // Once a user container is set, the next sent message starts with @ and that nickname.
        ViewModelProvider(ui)[ChatRoomVM::class.java].updateUserContainer(
            ChatRoomUserContainerEntity().apply { user = UserBean().apply { nickname = "Bo" } })
        tick()
        (b.inputView.getChildAt(0) as EditText).append("hi")
        b.inputView.btnSendView.performClick()
        // Polls in 20 ms steps until the sent text shows, after which the input's content is
        // empty.
        waitUntil { tick(20); "@Bo hi" in windowTexts() }
        assertEquals("", b.inputView.content)
    }

    @Test
    fun bottomBar() {
        val bar = b.bottomView
        // The bar's third child is the unread badge: it shows the count and is hidden at 0.
        val badge = bar.getChildAt(2) as TextView
        unread(3)
        assertTrue(badge.isShown && badge.text == "3")
        unread(0)
        assertFalse(badge.isShown)
        bar.btnSendView.performClick()
        assertTrue(b.inputView.isShown)
        (b.inputView.getChildAt(0) as EditText).setText("hi")
        b.inputView.btnSendView.performClick()
        tick()
        val rect = { v: View -> Rect().also { v.getGlobalVisibleRect(it) } }
        // After sending, the input's on-screen area no longer overlaps the bar.
        assertFalse(Rect.intersects(rect(b.inputView), rect(bar)))
        bar.giftView.performClick()
        tick()
        assertNotNull(ui.supportFragmentManager.findFragmentByTag("ChatRoomGiftDialog"))
    }

    @Test
    fun micGrid() {
        shadowOf(ui.application).grantPermissions("android.permission.RECORD_AUDIO")
        tick()
        // The grid has eight seats. Tapping seat 0 opens the user info dialog, and tapping seat 1
        // seats the user and shows the mic toggle, whose text changes when clicked.
        assertEquals(8, b.micView.adapter!!.itemCount)
        seat(0).root.performClick()
        tick()
        assertNotNull(ui.supportFragmentManager.findFragmentByTag("ChatRoomUserInfoDialog"))
        val mic = b.bottomView.btnMicView
        assertFalse(mic.isShown)
        seat(1).root.performClick()
        waitUntil { tick(20); mic.isShown }
        val before = mic.text
        mic.performClick()
        assertNotEquals(before, mic.text)
        seat(1).root.performClick()
        tick()
        assertTrue(ui.getString(R.string.ac_) in windowTexts())
        // A level of 0.6 for the current user lights only seat 1's speaking indicator.
        VoiceEngine.pushLevels(mapOf(MyApplication.userInfo.id to 0.6f))
        tick()
        assertTrue(seat(1).vSpeaking.isShown && !seat(0).vSpeaking.isShown)
        // pkValue 7 is added before every closing brace in the seats attribute, which shows seat
        // 0's PK label until a 1106 message hides it.
        RoomChannel.setAttribute("1", "seats", RoomChannel.attributes("1")["seats"]!!.replace("}", ",\"pkValue\":7}"))
        tick()
        assertTrue(seat(0).tvPk.isShown)
        send(""""type":1106,"pkEntity":{}""")
        assertFalse(seat(0).tvPk.isShown)
    }

    @Test
    fun rankView() {
        val top = runBlocking { ApiClient.roomApiService.getRoomRankList("1", 0, 3) }.data!!.list!!
        c
        // The top three ranked nicknames, joined by two spaces, must appear as a single text.
        waitUntil { top.joinToString("  ") { it.user!!.nickname!! } in windowTexts() }
        assertTrue(ui.getString(R.string.r_online, RoomChannel.members("1").size) in windowTexts())
    }

    @Test
    fun giftEffectsAndPlayer() {
        // A gift with displayType 1 shows its banner text and the animation player. Both are
        // hidden after 3.5 s, and pausing the activity also hides them.
        val gift = """"type":1102,"roomUser":{"user":{"nickname":"Al"}},"giftContainerEntity":{"name":"Gem","count":2,"displayType":1}"""
        val p = b.animPlayerView
        send(gift)
        assertTrue("Al sent Gem x2" in windowTexts() && p.isShown)
        tick(3500)
        assertFalse(b.chatRoomGiftEffects.isShown || p.isShown)
        send(gift)
        c.pause()
        assertFalse(b.chatRoomGiftEffects.isShown || p.isShown)
    }

    @Test
    fun newMessageTip() {
        val list = b.chatMsgRecyclerView
        // Thirty messages are sent, then the list scrolls to the top. A new message now shows the
        // tip, and tapping it scrolls to index 30, the 31st message.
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
