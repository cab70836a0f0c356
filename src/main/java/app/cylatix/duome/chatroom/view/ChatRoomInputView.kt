/*
 * An input row with a text field and a send button that moves up over the keyboard. Callers show
 * and hide it, can mention a user, and read content when send is pressed.
 */
package app.cylatix.duome.chatroom.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.cylatix.duome.chatroom.entity.ChatRoomUserContainerEntity
import app.cylatix.pro.R
import com.blankj.utilcode.util.KeyboardUtils

class ChatRoomInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val etContent = EditText(context).apply { setHint(R.string.r_input_hint) }
    val btnSendView = Button(context).apply { setText(R.string.r_send) }
    val content: String get() = etContent.text.toString()

    var user: ChatRoomUserContainerEntity? = null
        set(value) {
            field = value
            value?.user?.nickname?.let {
                // Prefixes the mention to the existing text, e.g. "hi" with nickname Ann becomes
                // "@Ann hi"; each assignment adds another prefix, and a null user leaves the text
                // alone.
                etContent.setText("@$it " + etContent.text)
                etContent.setSelection(etContent.length())
            }
        }

    init {
        addView(etContent, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(btnSendView)
    }

    fun showInput() {
        visibility = VISIBLE
        etContent.requestFocus()
        KeyboardUtils.showSoftInput(etContent)
    }

    fun hideInput() {
        KeyboardUtils.hideSoftInput(etContent)
        visibility = GONE
    }

    fun setBtnSendOnClickListener(listener: OnClickListener) {
        btnSendView.setOnClickListener {
            listener.onClick(it)
            // Clearing after the caller's listener lets that listener still read content.
            etContent.text.clear()
        }
    }

    fun onKeyboardHeightChanged(height: Int) {
        translationY = -height.toFloat()
    }
}
