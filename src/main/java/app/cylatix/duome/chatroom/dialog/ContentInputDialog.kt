/*
 * Shows a centered text-entry dialog that caps its text at 20 characters and hands the text to a
 * caller callback on confirm. A caller sets preset text with withContent, which stores it in the
 * arguments bundle before the dialog is shown, and registers the callback with confirmListener.
 * setupViews then reads that text back. Confirm runs the callback and closes only when the text is
 * not blank, while cancel just closes.
 */
package app.cylatix.duome.chatroom.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import base.BaseDialogFragment
import databinding.ContentInputBinding
import viewext.setThrottleClickListener

class ContentInputDialog : BaseDialogFragment<ContentInputBinding>() {
    private var confirmListener: ((String) -> Unit)? = null

    private fun cancelClick(view: View) {
        dismiss()
    }

    private fun confirmClick(view: View) {
        val content = mViewBinding.etContent.text.toString()
        // Blank or whitespace-only input keeps the dialog open, and the callback gets the text
        // untrimmed.
        if (content.trim().isNotEmpty()) {
            confirmListener?.invoke(content)
            dismiss()
        }
    }

    override fun setupViews() {
        super.setupViews()
        val content = arguments?.getString("key_content")
        mViewBinding.btnCancel.setThrottleClickListener { cancelClick(it) }
        mViewBinding.btnConfirm.setThrottleClickListener { confirmClick(it) }
        mViewBinding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Caps the input at 20 characters and shows the current count
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.run {
                    if (length > 20) {
                        // Truncating calls setText, which runs this watcher again: pasting 25
                        // characters leaves 20, and the second pass shows "20/20".
                        mViewBinding.etContent.setText(subSequence(0, 20).toString())
                        mViewBinding.etContent.setSelection(20)
                    } else {
                        mViewBinding.tvNum.text = "${s.length}/20"
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // This is set after the watcher is attached so that preset text is also capped and
        // counted.
        mViewBinding.etContent.setText(content)
    }

    override fun getGravity(): Int = Gravity.CENTER

    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onDestroyView() {
        super.onDestroyView()
        confirmListener = null
    }

    fun confirmListener(block: ((String) -> Unit)?) {
        this.confirmListener = block
    }

    fun withContent(content: String?): ContentInputDialog {
        arguments = Bundle().apply {
            putString("key_content", content)
        }
        return this
    }
}
