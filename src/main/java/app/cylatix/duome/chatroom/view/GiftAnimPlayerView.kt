package app.cylatix.duome.chatroom.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.cylatix.duome.chatroom.entity.ChatRoomGiftEntity
import image.ImageLoader

class GiftAnimPlayerView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    fun playAnimation(gift: ChatRoomGiftEntity) {
        ImageLoader.load(context, gift.icon, this, 0)
        animate().cancel()
        scaleX = 0.5f
        scaleY = 0.5f
        visibility = VISIBLE
        animate().scaleX(1f).scaleY(1f).setDuration(2000).withEndAction { visibility = GONE }
    }

    fun pause() {
        animate().cancel()
        visibility = GONE
    }

    fun release() {
        pause()
        setImageDrawable(null)
    }
}
