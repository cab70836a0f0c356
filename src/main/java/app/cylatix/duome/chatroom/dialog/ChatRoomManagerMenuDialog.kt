/*
 * Moderation menu for one room user, set through withUser before showing.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.entity.ChatRoomUserContainerEntity
import app.cylatix.duome.chatroom.entity.UserStatusEntity
import app.cylatix.duome.chatroom.vm.extend.addBlack
import app.cylatix.duome.chatroom.vm.extend.addManager
import app.cylatix.duome.chatroom.vm.extend.banUser
import app.cylatix.duome.chatroom.vm.extend.isOwner
import app.cylatix.duome.chatroom.vm.extend.kickUser
import app.cylatix.duome.chatroom.vm.extend.removeManager
import app.cylatix.duome.chatroom.vm.extend.unbanUser
import app.cylatix.pro.R

class ChatRoomManagerMenuDialog : ListDialog() {
    private var user = ChatRoomUserContainerEntity()

    /**
     * Returns the dialog itself so the call can be chained into show.
     */
    fun withUser(user: ChatRoomUserContainerEntity) = apply { this.user = user }

    override fun setupViews() {
        super.setupViews()
        val id = user.user?.id.toString()
        val status = user.roomUserStatus ?: UserStatusEntity()
        val owner = vm.isOwner()
        // Ban and unban rows toggle on the current allowMsg and allowVoice flags; role 50 offers
        // removing the manager, any other role offers adding one, and both appear only for the
        // owner. Kick and blacklist rows always appear, and the title falls back to the id.
        menu(
            user.user?.nickname ?: id,
            act(R.string.d_kick) { vm.kickUser(id) },
            if (status.allowMsg) act(R.string.d_ban_msg) { vm.banUser(id, "MSG") } else act(R.string.d_unban_msg) { vm.unbanUser(id, "MSG") },
            if (status.allowVoice) act(R.string.d_ban_voice) { vm.banUser(id, "VOICE") } else act(R.string.d_unban_voice) { vm.unbanUser(id, "VOICE") },
            if (status.role == 50) act(R.string.d_del_mgr, owner) { vm.removeManager(id) } else act(R.string.d_add_mgr, owner) { vm.addManager(id) },
            act(R.string.d_black) { vm.addBlack(id) }
        )
    }
}
