/*
 * A bottom bar of five equal-width text buttons plus a hidden unread badge. Each child is added as
 * its property initialises, so declaration order is screen order: say, messages, badge, mic, gift,
 * menu.
 */
package app.cylatix.duome.chatroom.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.cylatix.pro.R

class ChatRoomBottomView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val btnSendView = button(R.string.r_say)
    val btnMessageView = button(R.string.r_messages)
    private val tvUnread = TextView(context).apply {
        setBackgroundColor(Color.RED)
        setTextColor(Color.WHITE)
        visibility = GONE
        this@ChatRoomBottomView.addView(this)
    }
    val btnMicView = button(R.string.r_mic_off)
    val giftView = button(R.string.r_gift)
    val btnMenuView = button(R.string.r_menu)

    private fun button(text: Int) = TextView(context).apply {
        setText(text)
        gravity = Gravity.CENTER
        setPadding(0, 24, 0, 24)
        // Zero width with weight 1 makes the five buttons share the width equally; the badge keeps
        // default wrap-size params.
        this@ChatRoomBottomView.addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun updateMicState(onSeat: Boolean, open: Boolean) {
        btnMicView.visibility = if (onSeat) VISIBLE else GONE
        btnMicView.setText(if (open) R.string.r_mic_on else R.string.r_mic_off)
    }

    fun setUnreadCount(count: Int) {
        tvUnread.text = count.toString()
        tvUnread.visibility = if (count > 0) VISIBLE else GONE
    }

    fun setButtonClickListener(listener: OnClickListener) {
        // One listener serves all five buttons, so it must tell them apart by view; the badge gets
        // none.
        listOf(btnMessageView, btnMicView, btnSendView, giftView, btnMenuView).forEach { it.setOnClickListener(listener) }
    }
}
