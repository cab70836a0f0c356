/*
 * Lists conversations with name, last message and unread count, then marks them all read.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.manager.ChatRoomManager
import app.cylatix.pro.R

class ChatroomConversationListDialog : ListDialog() {
    override fun setupViews() {
        super.setupViews()
        val manager = ChatRoomManager.instance()
        val lines = manager.conversations().map {
            getString(R.string.d_conv, it.user.nickname ?: it.user.id.toString(), it.messages.lastOrNull()?.content, it.unread)
        }
        // Lines are built first, so the counts shown come from before marking read.
        manager.markAllRead()
        mViewBinding.tvTitle.setText(R.string.d_msgs)
        rows(lines, { it }) {}
    }
}
