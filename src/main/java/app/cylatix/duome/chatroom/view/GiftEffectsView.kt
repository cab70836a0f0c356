/*
 * Shows a one-line sender-and-gift text for three seconds, restarting the timer on each new
 * message; pauseEffects hides it immediately.
 */
package app.cylatix.duome.chatroom.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.cylatix.duome.chatroom.entity.ChatRoomMessageEntity
import app.cylatix.pro.R

class GiftEffectsView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private val hide = Runnable { visibility = GONE }

    fun showGiftEffect(message: ChatRoomMessageEntity) {
        val gift = message.giftContainerEntity
        // A missing sender gives empty text before the space; a missing gift passes null name and
        // count to the format.
        text = message.roomUser?.user?.nickname.orEmpty() + " " +
            context.getString(R.string.r_gift_line, gift?.name, gift?.count)
        visibility = VISIBLE
        removeCallbacks(hide)
        postDelayed(hide, 3000)
    }

    fun pauseEffects() {
        removeCallbacks(hide)
        hide.run()
    }
}
