/*
 * Asks before leaving; the trailing lambda is the confirm handler, so only the confirm button
 * leaves the room.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.vm.extend.leaveRoom
import app.cylatix.pro.R

class LeaveRoomDialog : TextDialog() {
    override fun setupViews() {
        super.setupViews()
        fill(getString(R.string.d_leave), getString(R.string.d_leave_ask), getString(R.string.`as`), getString(R.string.e)) {
            vm.leaveRoom()
        }
    }
}
