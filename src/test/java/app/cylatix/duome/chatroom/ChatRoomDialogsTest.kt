/*
 * Robolectric tests that drive the chat room's dialogs by their visible text. They cover the
 * invite alert, leaving, intro editing, room locking, the info, user list and gift panels, user
 * card actions, seat menus with permission results, PK detail, conversations and the manager menu.
 * room starts the StubServer, sets the current user and launches room 1. tap waits until a text
 * appears in any window, finds the TextView with exactly that text in the newest fragment first,
 * clicks it and idles. send delivers a private JSON message to user 1001.
 */
package app.cylatix.duome.chatroom

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import app.cylatix.duome.*
import app.cylatix.duome.bus.LiveDataBus
import app.cylatix.duome.chatroom.entity.*
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.network.ApiClient
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import kotlinx.coroutines.runBlocking
import app.cylatix.pro.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.channel.RoomChannel

@RunWith(RobolectricTestRunner::class)
class ChatRoomDialogsTest {
    private lateinit var ui: ChatRoomUI
    private val vm get() = ViewModelProvider(ui)[ChatRoomVM::class.java]
    private val b get() = ui.mViewBinding

    private fun room(id: Long = 1001) {
        startServer()
        MyApplication.userInfo = UserBean().also { it.id = id }
        ui = launchRoom().get()
    }

    /**
     * Runs one suspend RoomApi call on the shared client and blocks until it returns.
     */
    private fun <T> api(f: suspend RoomApi.() -> T) = runBlocking { ApiClient.roomApiService.f() }

    /**
     * A substring match across all windows, so one line of a multi-line text is enough.
     */
    private fun has(s: String) = waitUntil { windowTexts().any { s in it } }

    private fun find(v: View, s: String): View? =
        if (v is TextView && "${v.text}" == s) v else (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it, s) }

    private fun view(s: String): View {
        has(s)
        // Fragments are searched from the newest, so the top dialog wins when a text repeats;
        // firstNotNullOf throws if no fragment has it.
        return ui.supportFragmentManager.fragments.reversed().firstNotNullOf { find(it.requireView(), s) }
    }

    private fun tap(s: String) = click(view(s))

    private fun click(v: View) = v.performClick().also { idle() }

    /**
     * The view model's seat queue entry for position p, or null.
     */
    private fun seat(p: Int) = vm.micQueueMap.value?.get(p)

    /**
     * The seat row must be laid out, or the !! throws.
     */
    private fun tapSeat(p: Int) = click(b.micView.findViewHolderForAdapterPosition(p)!!.itemView)

    private fun send(m: ChatRoomMessageEntity.() -> Unit) =
        RoomChannel.sendTo("1", 1001, ApiClient.gson.toJson(ChatRoomMessageEntity().apply(m)))

    @Test
    fun inviteAlertBackAndLeaveDialog() {
        room()
        // User 1003 puts 1001 on seat 3; switching back to 1001 makes the Confirm tap accept as
        // that user.
        MyApplication.userInfo.id = 1003
        api { takeUpMic(hashMapOf("roomId" to 1, "userId" to 1001, "position" to 3)) }
        MyApplication.userInfo.id = 1001
        shadowOf(ui.application).grantPermissions("android.permission.RECORD_AUDIO")
        tap("Confirm")
        waitUntil { seat(3)?.user != null }
        // Back finishes the seated screen. A fresh launch then checks that the exit button's
        // Confirm removes 1001 from the room's members.
        ui.onBackPressedDispatcher.onBackPressed()
        waitUntil { ui.isFinishing }
        room()
        click(b.ivExit)
        tap("Confirm")
        waitUntil { 1001L !in RoomChannel.members("1") }
    }

    @Test
    fun managerEditsIntroAndLocks() {
        room(1003)
        click(b.ivIntroduce)
        (view("Chill talk every night") as TextView).text = "Quiz night"
        tap("Confirm")
        waitUntil { vm.roomInfo.value?.intro == "Quiz night" }
        click(b.bottomView.btnMenuView)
        tap("Lock room")
        // Lock room sets the locked attribute to true and finishes the screen. Relaunching as 1003
        // shows 8 seats, Blake, Locked and an online count of 1.
        waitUntil { RoomChannel.attributes("1")["locked"] == "true" && ui.isFinishing }
        ui = launchRoom().get()
        waitUntil { b.micView.adapter!!.itemCount == 8 && texts(b.root).containsAll(listOf("Blake", "Locked", ui.getString(R.string.r_online, 1))) }
    }

    @Test
    fun infoIntroUsersAndGifts() {
        room()
        click(b.itemRoomInfo)
        // These expected strings come from the server's data: owner Blake, user 1001 named Ava as
        // a visitor, Rose priced at 10 coins, and a 1990 balance after sending it.
        has("Owner: Blake\nOnline: 1")
        click(b.ivIntroduce)
        has("Room intro")
        click(b.ivOnlineUserList)
        tap("Ava")
        has("Ava · ID 1001 · Visitor")
        click(b.bottomView.giftView)
        tap("Rose · 10 coins")
        has("Coins: 1990")
    }

    @Test
    fun cardFollowsMentionsManages() {
        room(1002)
        // Putting an id into userInfoDialog opens that user's card.
        vm.extendState.userInfoDialog.value = "1004"
        tap("Follow")
        has("Followed")
        tap("@ Mention")
        // @ Mention makes 1004 the input's target user.
        waitUntil { b.inputView.user?.user?.id == 1004L }
        vm.extendState.userInfoDialog.value = "1004"
        tap("Manage")
        tap("Make manager")
        // The result is checked on the server, where 1004's role becomes 50.
        waitUntil { api { getMdCard("1", "1004") }.data!!.roomUserStatus!!.role == 50 }
    }

    @Test
    fun seatMenus() {
        room(1003)
        // As 1003: Take down empties seat 0, Lock seat locks seat 3, and Take seat on 5 asks for
        // the microphone with request code 1.
        tapSeat(0)
        tap("Take down")
        waitUntil { seat(0)?.user == null }
        tapSeat(3)
        tap("Lock seat")
        waitUntil { seat(3)!!.locked }
        tapSeat(5)
        tap("Take seat")
        val mic = arrayOf(Manifest.permission.RECORD_AUDIO)
        assertEquals(1, shadowOf(ui).lastRequestedPermission.requestCode)
        // The permission result is fed in by hand. Denied shows the ack toast and leaves seat 5
        // empty; granted, with the permission also granted on the app, seats the user.
        ui.onRequestPermissionsResult(1, mic, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowToast.showedCustomToast(ui.getString(R.string.ack), android.R.id.message) && seat(5)?.user == null)
        shadowOf(ui.application).grantPermissions(*mic)
        ui.onRequestPermissionsResult(1, mic, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { seat(5)?.user != null }
        tapSeat(5)
        // Tapping one's own seat and confirming leaves it.
        tap("Confirm")
        waitUntil { seat(5)?.user == null }
    }

    @Test
    fun pkDetailAndResult() {
        room()
        // 1105 starts with 90 s left, and 1104 sets the scores to 5 and 1. The match is a
        // substring, so 01:2 fits any remaining time from 01:20 to 01:29.
        send { type = 1105; pkEntity = PkEntity().also { it.redScore = 3; it.endTime = System.currentTimeMillis() + 90_000 } }
        send { type = 1104; pkEntity = PkEntity().also { it.redScore = 5; it.blueScore = 1 } }
        click(b.pkCountDownTimerContainer)
        has("Red 5 : 1 Blue\nTime left 01:2")
        // After 1106 with blue at 2, the result shows red 0 against blue 2 and blue as the winner.
        send { type = 1106; pkEntity = PkEntity().also { it.blueScore = 2 } }
        has("Red 0 : 2 Blue\nBlue wins")
    }

    @Test
    fun conversationsMarkRead() {
        room()
        // The sender is 1004's card from the server, whose name shows as Dana.
        send { type = 2; content = "hi"; roomUser = api { getMdCard("1", "1004") }.data }
        click(b.bottomView.btnMessageView)
        has("Dana: hi (unread 1)")
        // Opening the conversation marks it read, and the total unread count on the bus drops to
        // 0.
        waitUntil { LiveDataBus.with("TotalUnreadMessageCount").value == 0 }
    }

    @Test
    fun managerMenuBlacklistsMutesAndKicks() {
        room(1002)
        // 1004 joins with a listener that does nothing, so there is a member to kick.
        RoomChannel.join("1", 1004, object : RoomChannel.Listener {
            override fun onMessage(json: String, private: Boolean) {}
            override fun onAttributes(attributes: Map<String, String>) {}
            override fun onMemberCount(count: Int) {}
            override fun onRemoved() {}
        })
        fun manage(id: String, action: String) {
            vm.extendState.userInfoDialog.value = id
            tap("Manage")
            tap(action)
        }
        manage("1005", "Blacklist")
        waitUntil { ShadowToast.showedCustomToast(ui.getString(R.string.d_done), android.R.id.message) }
        MyApplication.userInfo.id = 1005
        // Once blacklisted, 1005 can no longer enter room 1.
        assertFalse(api { enterRoom(hashMapOf("roomId" to "1")) }.isSuccess)
        MyApplication.userInfo.id = 1002
        manage("1004", "Mute messages")
        // Muting clears allowMsg in 1004's server card, and Kick out then removes 1004 from the
        // members.
        waitUntil { !api { getMdCard("1", "1004") }.data!!.roomUserStatus!!.allowMsg }
        manage("1004", "Kick out")
        waitUntil { 1004L !in RoomChannel.members("1") }
    }
}
