package app.cylatix.duome.chatroom

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import app.cylatix.duome.*
import app.cylatix.duome.bus.LiveDataBus
import app.cylatix.duome.chatroom.dialog.EditNameDialog
import app.cylatix.duome.chatroom.entity.*
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.network.ApiClient
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.channel.RoomChannel

@RunWith(RobolectricTestRunner::class)
class ChatRoomDialogsTest {
    private lateinit var ui: ChatRoomUI
    private val vm get() = ViewModelProvider(ui)[ChatRoomVM::class.java]
    private val b get() = ui.mViewBinding

    @Before
    fun setUp() = startServer()

    private fun room(id: Long = 1001) {
        MyApplication.userInfo = UserBean().also { it.id = id }
        ui = launchRoom().get()
    }

    private fun <T> api(f: suspend RoomApi.() -> T) = runBlocking { ApiClient.roomApiService.f() }

    private fun has(s: String) = waitUntil { windowTexts().any { s in it } }

    private fun find(v: View, s: String): View? =
        if (v is TextView && v.isShown && v.text == s) v else (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it, s) }

    private fun tap(s: String) {
        has(s)
        click(WindowManagerGlobal.getInstance().run { viewRootNames.reversed().firstNotNullOf { find(getRootView(it), s) } })
    }

    private fun click(v: View) = v.performClick().also { idle() }

    private fun seat(p: Int) = vm.micQueueMap.value?.get(p)

    private fun tapSeat(p: Int) = click(b.micView.findViewHolderForAdapterPosition(p)!!.itemView)

    private fun send(m: ChatRoomMessageEntity.() -> Unit) =
        RoomChannel.sendTo("1", 1001, ApiClient.gson.toJson(ChatRoomMessageEntity().apply(m))).also { idle() }

    @Test
    fun alertAcceptsMicInvite() {
        room()
        MyApplication.userInfo.id = 1003
        api { takeUpMic(hashMapOf("roomId" to 1, "userId" to 1001, "position" to 3)) }
        MyApplication.userInfo.id = 1001
        shadowOf(ui.application).grantPermissions("android.permission.RECORD_AUDIO")
        tap("Confirm")
        waitUntil { seat(3)?.user?.user?.id == 1001L }
    }

    @Test
    fun backPressAndLeaveDialogLeaveRoom() {
        room()
        ui.onBackPressedDispatcher.onBackPressed()
        waitUntil { ui.isFinishing }
        room()
        click(b.ivExit)
        tap("Confirm")
        waitUntil { ui.isFinishing && 1001L !in RoomChannel.members("1") }
    }

    @Test
    fun managerEditsIntroAndLocksRoom() {
        room(1003)
        click(b.ivIntroduce)
        (ui.supportFragmentManager.findFragmentByTag("EditNameDialog") as EditNameDialog).binding.run {
            etContent.setText("Quiz night")
            click(btnConfirm)
        }
        waitUntil { vm.roomInfo.value?.intro == "Quiz night" }
        click(b.bottomView.btnMenuView)
        tap("Lock room")
        waitUntil { RoomChannel.attributes("1")["locked"] == "true" && ui.isFinishing }
    }

    @Test
    fun visitorDialogsShowServerData() {
        room()
        click(b.itemRoomInfo)
        has("Intro: Chill talk every night\nOwner: Blake\nOnline: 1")
        click(b.ivIntroduce)
        has("Room intro")
        click(b.ivOnlineUserList)
        tap("Ava")
        has("Ava · ID 1001 · Visitor")
        click(b.bottomView.giftView)
        has("To: Blake")
        tap("Rose · 10 coins")
        has("Coins: 1990")
    }

    @Test
    fun userCardFollowsMentionsAndManages() {
        room(1002)
        vm.extendState.userInfoDialog.value = "1004"
        tap("Follow")
        has("Followed")
        tap("@ Mention")
        assertEquals(1004L, b.inputView.user?.user?.id)
        vm.extendState.userInfoDialog.value = "1004"
        tap("Manage")
        tap("Make manager")
        waitUntil { api { getMdCard("1", "1004") }.data!!.roomUserStatus!!.role == 50 }
    }

    @Test
    fun seatMenusLeaveLockTakeAndTakeDown() {
        room(1002)
        tapSeat(0)
        tap("Confirm")
        waitUntil { seat(0)?.user == null }
        tapSeat(3)
        tap("Lock seat")
        waitUntil { seat(3)!!.locked }
        tapSeat(5)
        tap("Take seat")
        waitUntil { seat(5)?.user != null }
        MyApplication.userInfo.id = 1004
        api { enterMic(hashMapOf("roomId" to 1, "position" to 6)) }
        tapSeat(6)
        tap("Take down")
        waitUntil { seat(6)?.user == null }
    }

    @Test
    fun pkDialogsShowScoresTimeAndWinner() {
        room()
        send { type = 1105; pkEntity = PkEntity().apply { redScore = 3; blueScore = 5; endTime = System.currentTimeMillis() + 90_000 } }
        click(b.pkCountDownTimerContainer)
        has("Red 3 : 5 Blue\nTime left 01:2")
        send { type = 1106; pkEntity = PkEntity().apply { redScore = 7; blueScore = 5 } }
        has("Red 7 : 5 Blue\nRed wins")
    }

    @Test
    fun conversationsShowUnreadAndMarkRead() {
        room()
        send { type = 2; content = "hi"; roomUser = ChatRoomUserContainerEntity().apply { user = UserBean().also { it.nickname = "Dana" } } }
        click(b.bottomView.btnMessageView)
        has("Dana: hi (unread 1)")
        assertEquals(0, LiveDataBus.with("TotalUnreadMessageCount", Int::class.java).value)
    }
}
