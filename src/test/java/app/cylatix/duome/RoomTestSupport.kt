/*
 * Shared Robolectric helpers. They start the StubServer on the port of the configured API base
 * URL, drain the main looper and poll conditions. They also fetch room data through the app's own
 * ApiClient and launch ChatRoomUI with it. Finally, they gather the visible text of one view tree
 * or of every window, so texts inside dialogs can be asserted.
 */
package app.cylatix.duome

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import app.cylatix.duome.chatroom.ChatRoomUI
import app.cylatix.duome.chatroom.entity.ChatRoomEntity
import app.cylatix.duome.network.ApiClient
import app.cylatix.pro.R
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

private val app get() = RuntimeEnvironment.getApplication()

/**
 * The port comes from the app's base URL, so the app's client reaches this server.
 */
fun startServer() = StubServer.start(URI(app.getString(R.string.api_base_url)).port)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Idles the looper before each check so posted work runs, polls every 5 ms and fails after
 * timeoutMs, which defaults to 5000.
 */
fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(5)
    }
}

fun enterRoom(roomId: String = "1"): ChatRoomEntity =
    runBlocking { ApiClient.roomApiService.enterRoom(hashMapOf("roomId" to roomId)) }.let { it.data ?: error(it.msg!!) }

fun launchRoom(roomId: String = "1"): ActivityController<ChatRoomUI> =
    Robolectric.buildActivity(ChatRoomUI::class.java, Intent(app, ChatRoomUI::class.java).putExtra("key_data", enterRoom(roomId)))
        .setup().also { idle() }

/**
 * Hidden views and blank texts add nothing; children are visited in order, and EditText contents
 * count because EditText is a TextView.
 */
fun texts(v: View): List<String> = when {
    !v.isShown -> emptyList()
    v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Reads every root view the window manager holds, so text in dialog windows is included along with
 * the activity.
 */
fun windowTexts(): List<String> = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.flatMap { texts(wm.getRootView(it)) } }
