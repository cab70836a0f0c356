/*
 * Shows a gift's icon and hides it three seconds after the most recent play; pause hides it at
 * once, and release also drops the drawable.
 */
package app.cylatix.duome.chatroom.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.cylatix.duome.chatroom.entity.ChatRoomGiftEntity
import image.ImageLoader

class GiftAnimPlayerView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val stop = Runnable { visibility = GONE }

    fun playAnimation(gift: ChatRoomGiftEntity) {
        ImageLoader.load(context, gift.icon, this, 0)
        visibility = VISIBLE
        // Cancelling first gives a repeated play a full 3000 ms from the latest call.
        removeCallbacks(stop)
        postDelayed(stop, 3000)
    }

    fun pause() {
        removeCallbacks(stop)
        stop.run()
    }

    fun release() {
        pause()
        setImageDrawable(null)
    }
}
