/*
 * Fills a text dialog with room details after fetching the owner's card for the nickname.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.vm.extend.getRoomInfo
import app.cylatix.duome.chatroom.vm.extend.roomApiService
import app.cylatix.pro.R

class ChatRoomInfoDialog : TextDialog() {
    override fun setupViews() {
        super.setupViews()
        val room = vm.getRoomInfo()
        vm.launch {
            val owner = roomApiService.getMdCard(room.id.toString(), room.ownerId.toString()).data?.user?.nickname
            // isAdded skips filling when the dialog closed during the request; the owner id is
            // shown when no nickname came back.
            if (isAdded) fill(
                getString(R.string.d_info),
                getString(R.string.d_info_fmt, room.name, room.cuteId, room.intro, owner ?: room.ownerId, vm.onlineCount.value)
            )
        }
    }
}
