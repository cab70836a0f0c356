package app.cylatix.duome.chatroom

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.cylatix.duome.*
import app.cylatix.duome.chatroom.dialog.*
import app.cylatix.duome.chatroom.fm.ChatRoomSettingFm
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.pro.R
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatRoomSettingsTest {
    private lateinit var ui: ChatRoomUI
    private val vm get() = ViewModelProvider(ui)[ChatRoomVM::class.java]
    private val info get() = vm.roomData.value!!.room!!
    private val fm get() = ui.supportFragmentManager.fragments.filterIsInstance<ChatRoomSettingFm>()[0]

    @Before
    fun setUp() {
        startServer()
        MyApplication.userInfo = UserBean().apply { id = 1002 }
        ui = launchRoom().get()
        ui.mViewBinding.ivSetting.performClick()
        idle()
    }

    private fun v(id: Int) = fm.requireView().findViewById<TextView>(id)
    private inline fun <reified T> open(id: Int) = v(id).performClick().let { idle(); fm.childFragmentManager.fragments.filterIsInstance<T>()[0] }

    @Test
    fun nameIsCutTo20() {
        open<ContentInputDialog>(R.id.tvName).mViewBinding.run { etContent.setText("n".repeat(25)); btnConfirm.performClick() }
        waitUntil { v(R.id.tvName).text == "Name: " + "n".repeat(20) }
    }

    @Test
    fun introIsCutTo100() {
        open<EditContentDialog>(R.id.tvIntro).binding.run { etContent.setText("i".repeat(120)); btnConfirm.performClick() }
        waitUntil { v(R.id.tvIntro).text == "Intro: " + "i".repeat(100) }
    }

    @Test
    fun pickedCoverIsUploadedThenSet() {
        fm.requireView().findViewById<android.view.View>(R.id.ivCover).performClick()
        val uri = Uri.parse("content://p/1")
        shadowOf(ui.contentResolver).registerInputStream(uri, "png".byteInputStream())
        shadowOf(ui).run { receiveResult(nextStartedActivityForResult.intent, -1, Intent().setData(uri)) }
        waitUntil { info.icon?.endsWith("cover.jpg") == true }
    }

    @Test
    fun backgroundRefreshesLoadsMoreAndPicks() = open<ModifyChatRoomBgDialog>(R.id.tvBg).binding.run {
        val n = { recyclerView.adapter!!.itemCount }
        waitUntil { n() == 12 }
        smartRefreshLayout.autoLoadMore()
        waitUntil { n() > 12 }
        smartRefreshLayout.autoRefresh()
        waitUntil { n() == 12 }
        recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { info.bgImage?.endsWith("/bg/2.png") == true }
    }

    @Test
    fun typeMicTypeAndMicPermissionCycle() {
        val (t, m, p) = info.run { listOf(type, micType, micTakeType) }
        listOf(R.id.tvType, R.id.tvMic, R.id.tvTake).forEach { v(it).performClick() }
        waitUntil { info.type == (t + 1) % 2 && info.micTakeType == (p + 1) % 2 && vm.micQueueMap.value?.size == listOf(8, 9, 12)[(m + 1) % 3] }
    }

    @Test
    fun scorePagesFollowRadiosAndRules() {
        ui.mViewBinding.chatRoomRankView.performClick()
        idle()
        (ui.supportFragmentManager.findFragmentByTag("ChatroomScoreDialog") as ChatroomScoreDialog).run {
            val page = { i: Int -> (childFragmentManager.findFragmentByTag("f$i")?.view as? TextView)?.text?.toString() ?: "" }
            val seen = mViewBinding.run { listOf(rbDay, rbWeek, rbMonth) }.mapIndexed { i, rb ->
                rb.performClick()
                waitUntil { mViewBinding.vp.currentItem == i && page(i).isNotBlank() }
                page(i)
            }
            Assert.assertEquals(3, seen.toSet().size)
            mViewBinding.vp.currentItem = 0
            mViewBinding.ivRule.performClick()
            waitUntil { mViewBinding.rbDay.isChecked && (childFragmentManager.findFragmentByTag("RuleDialog") as? RuleDialog)?.mViewBinding?.tvContent?.text.toString() == getString(R.string.ab5) }
        }
    }
}
