/*
 * Menu for one mic seat, chosen by a zero-based position set through withPosition.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.ChatRoomUI
import app.cylatix.duome.chatroom.vm.extend.getMicQueueEntity
import app.cylatix.duome.chatroom.vm.extend.lockMic
import app.cylatix.duome.chatroom.vm.extend.takeDownMic
import app.cylatix.duome.chatroom.vm.extend.unlockMic
import app.cylatix.pro.R
import helper.MicSeatHelper

class ChatRoomMicMenuDialog : ListDialog() {
    private var position = 0

    fun withPosition(position: Int) = apply { this.position = position }

    override fun setupViews() {
        super.setupViews()
        val seat = vm.getMicQueueEntity(position)
        menu(
            getString(R.string.d_seat, position + 1),
            if (seat?.locked == true) act(R.string.d_unlock_seat) { vm.unlockMic(position) } else act(R.string.d_lock_seat) { vm.lockMic(position) },
            act(R.string.d_take_down, seat?.user != null) { vm.takeDownMic(position) },
            act(R.string.d_take_seat, MicSeatHelper.canTakeSeat(seat)) { (requireActivity() as ChatRoomUI).takeMicSeatWithPermission(position) }
        )
    }
}
