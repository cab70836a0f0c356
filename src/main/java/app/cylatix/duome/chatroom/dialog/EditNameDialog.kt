/*
 * Runs the same editing flow as the content dialog: a centered dialog with a text field capped at
 * 100 characters, a counter, and a confirm that passes non-blank text to onConfirm before
 * dismissing. Unlike that dialog, it leaves the fragment cancelable, so back or an outside tap
 * closes it without calling onConfirm.
 */
package app.cylatix.duome.chatroom.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import viewext.setThrottleClickListener
import base.BaseDialogFragment
import databinding.EditNameBinding

/**
 * 文本编辑弹窗，最多输入100字
 */
class EditNameDialog  : BaseDialogFragment<EditNameBinding>(){

    var onConfirm: ((String) -> Unit)? = null

    override fun initView() {
        super.initView()
        val content = arguments?.getString(KEY_CONTENT)
        binding.btnCancel.setThrottleClickListener({
            onCancelClick(it)
        })
        binding.btnConfirm.setThrottleClickListener({
            onConfirmClick(it)
        })
        binding.etContent.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (s.length > 100) {
                        // Truncating re-enters onTextChanged with exactly 100 characters, and that
                        // second pass sets the counter.
                        binding.etContent.setText(s.substring(0, 100))
                        binding.etContent.setSelection(100) // 移动光标到最后，避免光标错位
                        return
                    }
                    binding.tvNum.text = "${s.length}/100"
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // The text is set after the watcher is attached, so the counter starts at the prefilled
        // length, for example 12/100.
        binding.etContent.setText(content)
    }

    private fun onCancelClick(view: View){
        // 取消修改内容
        dismiss()
    }

    private fun onConfirmClick(view: View){
        val content = binding.etContent.text.toString()
        if (content.trim().isNotEmpty()) {
            //有内容确定才有效
            onConfirm?.invoke(content)
            dismiss()
        }
    }


    override fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getDialogGravity(): Int {
        return Gravity.CENTER
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the callback together with the view, so the caller's lambda is not held once the
        // view is gone.
        onConfirm = null
    }

    /**
     * initView reads the arguments, so this must run before the dialog is shown.
     */
    fun withContent(content: String?): EditNameDialog{
        arguments = Bundle().apply {
            putString(KEY_CONTENT, content)
        }
        return this
    }

    companion object {
        const val KEY_CONTENT: String = "key_content"
    }
}
