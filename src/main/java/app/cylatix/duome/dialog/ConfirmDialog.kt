/*
 * A confirmation dialog configured through Builder, whose build() hands the builder to a new
 * dialog. setupViews fills the text dialog from it, defaults the positive label to d_ok, and
 * passes the dialog to the listener on click.
 */
package app.cylatix.duome.dialog

import app.cylatix.duome.chatroom.dialog.TextDialog
import app.cylatix.pro.R

class ConfirmDialog : TextDialog() {
    /**
     * Starts as an empty Builder, so a dialog not made by build() passes nulls and the default
     * positive label to fill.
     */
    private var builder = Builder()

    override fun setupViews() {
        super.setupViews()
        builder.run { fill(title, content, negative, positive ?: getString(R.string.d_ok)) { listener?.invoke(this@ConfirmDialog) } }
    }

    class Builder {
        var title: String? = null
        var content: String? = null
        var negative: String? = null
        var positive: String? = null
        var listener: ((ConfirmDialog) -> Unit)? = null

        fun setTitle(s: String) = apply { title = s }

        fun setContent(s: String) = apply { content = s }

        fun setNegativeButton(s: String) = apply { negative = s }

        fun setPositiveButton(s: String, l: (ConfirmDialog) -> Unit) = apply {
            positive = s
            listener = l
        }

        fun build() = ConfirmDialog().also { it.builder = this }
    }
}
