/*
 * Drives the chat room settings panel under Robolectric against the stub server, and checks that
 * each edit reaches both the room data in ChatRoomVM and the views. setUp starts the server, signs
 * in as user 1002, launches the room and clicks the settings icon, so the settings fragment exists
 * before any test runs. The vm, info and fm getters are read again on every use, so each poll
 * inside waitUntil sees the current value and fragment. open clicks a view of that fragment and
 * takes the newest child fragment as the dialog it opened.
 */
package app.cylatix.duome.chatroom

import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.cylatix.duome.*
import app.cylatix.duome.chatroom.dialog.*
import app.cylatix.duome.chatroom.fm.ChatRoomSettingFm
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.pro.R
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.Duration
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatRoomSettingsTest {
    private lateinit var ui: ChatRoomUI
    /**
     * ViewModelProvider keyed on the activity returns the ChatRoomVM instance the activity already
     * uses, not a fresh one.
     */
    private val vm get() = ViewModelProvider(ui)[ChatRoomVM::class.java]
    private val info get() = vm.roomData.value!!.room!!
    /**
     * Takes the most recently added activity fragment, so the cast holds only while the settings
     * panel is on top.
     */
    private val fm get() = ui.supportFragmentManager.fragments.last() as ChatRoomSettingFm

    @Before
    fun setUp() {
        startServer()
        MyApplication.userInfo = UserBean().apply { id = 1002 }
        ui = launchRoom().get()
        ui.mViewBinding.ivSetting.performClick()
        idle()
    }

    /**
     * Samples the centre pixel, for example (4, 4) of an 8×8 image, and gives null while the view
     * holds no BitmapDrawable, so a poll just keeps waiting.
     */
    private fun pixel(iv: ImageView) = (iv.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) }

    private fun v(id: Int) = fm.requireView().findViewById<android.view.View>(id)
    private inline fun <reified T> open(id: Int) = v(id).performClick().let { idle(); fm.childFragmentManager.fragments.last() as T }

    @Test
    fun nameIsCutTo20AndIntroTo100() {
        // Both inputs exceed their limits, by 5 and by 20 characters, so the check below passes
        // only if the name is cut to 20 and the intro to 100.
        open<ContentInputDialog>(R.id.tvName).mViewBinding.run { etContent.setText("n".repeat(25)); btnConfirm.performClick() }
        open<EditContentDialog>(R.id.tvIntro).binding.run { etContent.setText("i".repeat(120)); btnConfirm.performClick() }
        waitUntil { (v(R.id.tvName) as TextView).text == "Name: " + "n".repeat(20) && info.intro == "i".repeat(100) }
    }

    @Test
    fun pickedCoverIsUploadedThenSet() {
        v(R.id.ivCover).performClick()
        val uri = Uri.parse("content://p/1")
        // An 8×8 all-magenta PNG, so any sampled pixel of the shown cover must be magenta. It is
        // registered for the uri before the result is delivered, because handling the result reads
        // that uri.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(ui.contentResolver).registerInputStream(uri, png.toByteArray().inputStream())
        // Result code -1 is Activity.RESULT_OK, and the data is the registered uri.
        shadowOf(ui).run { receiveResult(nextStartedActivityForResult.intent, -1, Intent().setData(uri)) }
        waitUntil { info.icon?.endsWith("cover.jpg") == true && pixel(ui.mViewBinding.ivCover) == Color.MAGENTA }
    }

    @Test
    fun backgroundRefreshesLoadsMoreAndPicks() = open<ModifyChatRoomBgDialog>(R.id.tvBg).binding.run {
        val n = { recyclerView.adapter!!.itemCount }
        waitUntil { n() == 12 }
        smartRefreshLayout.autoLoadMore()
        waitUntil { n() == 14 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        smartRefreshLayout.autoRefresh()
        waitUntil { n() == 12 }
        // Position 1 is the second background, and the stub numbers backgrounds from 1, so its
        // image is /bg/2.png.
        recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { info.bgImage?.endsWith("/bg/2.png") == true }
        // The expected colour is read from the served image, not fixed here. That image is one
        // solid colour, so its corner pixel equals the centre pixel sampled from the view.
        val served = URL(info.bgImage).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        waitUntil { pixel(ui.mViewBinding.ivBg) == served.getPixel(0, 0) }
    }

    @Test
    fun typeMicTypeAndMicPermissionCycle() {
        listOf(R.id.tvType, R.id.tvMic, R.id.tvTake).forEach { v(it).performClick() }
        // The stub gives micType 1 nine seats, so a size of 9 shows that the seat map was
        // published again after the change.
        waitUntil { info.type == 1 && info.micTakeType == 1 && info.micType == 1 && vm.micQueueMap.value?.size == 9 }
    }

    @Test
    fun scorePagesFollowRadiosAndRules() {
        ui.mViewBinding.chatRoomRankView.performClick()
        idle()
        (ui.supportFragmentManager.fragments.last() as ChatroomScoreDialog).run {
            val b = mViewBinding
            // Each longer period adds givers. Day shows only Dana, week adds Eli, and month puts
            // Chen first because ranks are sorted by score, highest first.
            listOf("Dana  300", "Dana  300\nEli  120", "Chen  900\nDana  300\nEli  120").forEachIndexed { i, s ->
                listOf(b.rbDay, b.rbWeek, b.rbMonth)[i].performClick()
                waitUntil { b.vp.currentItem == i && (childFragmentManager.findFragmentByTag("f$i")?.view as? TextView)?.text == s }
            }
            // Moving the pager back by hand must check the day radio again, so the radio and pager
            // stay in step both ways.
            b.vp.currentItem = 0
            b.ivRule.performClick()
            waitUntil { b.rbDay.isChecked && (childFragmentManager.fragments.last() as? RuleDialog)?.binding?.tvContent?.text.toString() == getString(R.string.ab5) }
        }
    }
}
