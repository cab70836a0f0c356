/*
 * A plain holder for an alert's texts and button listeners, all null until set.
 */
package app.cylatix.duome.entity

import android.view.View

class ChatRoomAlertStyleEntity {
    @JvmField var title: String? = null
    @JvmField var content: String? = null
    @JvmField var cancelText: String? = null
    @JvmField var confirmText: String? = null
    @JvmField var cancelListener: View.OnClickListener? = null
    @JvmField var confirmListener: View.OnClickListener? = null

    /**
     * The setters take non-null values only, so clearing a field means assigning it directly.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setCancelText(text: String) {
        cancelText = text
    }

    fun setConfirmText(text: String) {
        confirmText = text
    }

    fun setCancelListener(listener: View.OnClickListener) {
        cancelListener = listener
    }

    fun setConfirmListener(listener: View.OnClickListener) {
        confirmListener = listener
    }
}
