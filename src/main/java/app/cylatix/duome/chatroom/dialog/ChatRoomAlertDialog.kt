/*
 * Text dialog base with a title, a body and up to two buttons, plus an alert that takes its texts
 * and handlers from the shared ChatRoomVM.
 */
package app.cylatix.duome.chatroom.dialog

import android.view.View
import android.widget.Button
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.pro.R
import base.BaseDialogFragment
import databinding.DlgTextBinding

abstract class TextDialog : BaseDialogFragment<DlgTextBinding>() {
    protected val vm by activityViewModels<ChatRoomVM>()

    /**
     * cancel defaults to null, which hides that button, and confirm defaults to the d_ok string;
     * defaults are resolved at call time, so the fragment must be attached.
     */
    protected fun fill(
        title: CharSequence?, content: CharSequence?, cancel: CharSequence? = null,
        confirm: CharSequence? = getString(R.string.d_ok), onCancel: View.OnClickListener? = null,
        onConfirm: View.OnClickListener? = null
    ) {
        mViewBinding.tvTitle.text = title
        mViewBinding.tvContent.text = content
        button(mViewBinding.btnCancel, cancel, onCancel)
        button(mViewBinding.btnConfirm, confirm, onConfirm)
    }

    private fun button(button: Button, text: CharSequence?, listener: View.OnClickListener?) {
        button.text = text
        button.isVisible = text != null
        // Each tap runs the optional listener and then always dismisses.
        button.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
    }
}

class ChatRoomAlertDialog : TextDialog() {
    override fun setupViews() {
        super.setupViews()
        // When alertStyle is null, the dialog stays blank.
        vm.alertStyle?.let { fill(it.title, it.content, it.cancelText, it.confirmText, it.cancelListener, it.confirmListener) }
    }
}
