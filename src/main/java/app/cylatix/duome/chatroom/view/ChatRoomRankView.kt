/*
 * A one-line header with up to three ranked avatars, their nicknames and the online count. Views
 * are added as properties initialise, so the avatars come first, then the names filling the
 * remaining width, then the count.
 */
package app.cylatix.duome.chatroom.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.cylatix.duome.chatroom.entity.ChatRoomRankListEntity
import app.cylatix.pro.R
import com.blankj.utilcode.util.SizeUtils
import image.ImageLoader

class ChatRoomRankView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val avatars = List(3) {
        ImageView(context).apply {
            setBackgroundColor(Color.GRAY)
            visibility = GONE
            val size = SizeUtils.dp2px(28f)
            this@ChatRoomRankView.addView(this, LayoutParams(size, size).apply { marginEnd = 8 })
        }
    }
    private val tvNames = TextView(context).also { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    private val tvOnline = TextView(context).also { addView(it) }

    init {
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setRankList(rank: ChatRoomRankListEntity) {
        // Only the first three entries count. With two entries, avatars 0 and 1 load and show
        // while avatar 2 hides; a null list hides all avatars and empties the names.
        val top = rank.list.orEmpty().take(3)
        avatars.forEachIndexed { i, iv ->
            iv.visibility = if (i < top.size) VISIBLE else GONE
            if (i < top.size) ImageLoader.load(context, top[i].user?.avatar, iv, 0)
        }
        // Nicknames are joined by two spaces; a missing nickname contributes empty text.
        tvNames.text = top.joinToString("  ") { it.user?.nickname.orEmpty() }
    }

    fun setOnlineCount(count: Int) {
        tvOnline.text = context.getString(R.string.r_online, count)
    }
}
