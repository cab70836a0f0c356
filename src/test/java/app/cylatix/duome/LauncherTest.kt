/*
 * Robolectric tests of the launcher screen. press starts the StubServer, launches LauncherUI with
 * an optional room_id extra, and clicks the first child of the content view. The tests then check
 * that the default room opens ChatRoomUI with its room data and that id 99 shows the server's
 * message as a toast.
 */
package app.cylatix.duome

import android.content.Intent
import android.view.ViewGroup
import app.cylatix.duome.chatroom.ChatRoomUI
import app.cylatix.duome.chatroom.entity.ChatRoomEntity
import com.blankj.utilcode.util.SPUtils
import config.SpConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    /**
     * The server is started before the activity is built, and the main looper is idled before the
     * click so start-up work has finished.
     */
    private fun press(roomId: String?) = startServer().let {
        Robolectric.buildActivity(LauncherUI::class.java, Intent().putExtra("room_id", roomId)).setup().get()
    }.also {
        idle()
        it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
    }

    @Test
    fun enterRoomOpensTheRoomScreen() {
        val launcher = press(null)
        // The press also stores false under recharge_check_in_prompt; the default of true would
        // otherwise fail this check.
        assertFalse(SPUtils.getInstance(SpConfig.getSpName()).getBoolean("recharge_check_in_prompt", true))
        // The next activity may start after the click returns, so the test polls for it instead of
        // reading it at once.
        waitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(ChatRoomUI::class.java.name, intent.component!!.className)
        assertEquals("Moonlight Lounge", intent.getParcelableExtra<ChatRoomEntity>("key_data")!!.room!!.name)
    }

    @Test
    fun unknownRoomShowsTheServersMessage() {
        press("99")
        waitUntil { ShadowToast.showedCustomToast("No such room", android.R.id.message) }
    }
}
