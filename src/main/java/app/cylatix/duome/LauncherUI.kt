/*
 * Shows one centred button that enters a chat room, and on each start may show a sign-in dialog.
 * Entering calls the room API and opens ChatRoomUI with the returned entity, or shows a toast on
 * failure.
 */
package app.cylatix.duome

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.cylatix.duome.chatroom.ChatRoomUI
import app.cylatix.duome.dialog.SignInDialog
import app.cylatix.duome.network.ApiClient
import app.cylatix.pro.R
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import config.SpConfig
import kotlinx.coroutines.launch

class LauncherUI : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val button = Button(this).apply {
            text = "Enter room"
            setOnClickListener { enterRoom() }
        }
        setContentView(button, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
    }

    override fun onStart() {
        super.onStart()
        // Shown on every start while the stored flag is true or has never been written, since the
        // default is true.
        if (SPUtils.getInstance(SpConfig.getSpName()).getBoolean("recharge_check_in_prompt", true)) {
            SignInDialog().show(supportFragmentManager)
        }
    }

    private fun enterRoom() {
        val roomId = intent.getStringExtra("room_id") ?: getString(R.string.default_room_id)
        lifecycleScope.launch {
            // runCatching turns network exceptions into a failed result, so the coroutine does not
            // crash; the entity is used only when the response reports success and carries data.
            val result = runCatching { ApiClient.roomApiService.enterRoom(hashMapOf("roomId" to roomId)) }
            val entity = result.getOrNull()?.takeIf { it.isSuccess }?.data
            if (entity != null) {
                startActivity(Intent(this@LauncherUI, ChatRoomUI::class.java).putExtra("key_data", entity))
            } else {
                // The toast prefers the server message and falls back to the exception text.
                ToastUtils.showShort(result.getOrNull()?.msg ?: result.exceptionOrNull()?.message)
            }
        }
    }
}
