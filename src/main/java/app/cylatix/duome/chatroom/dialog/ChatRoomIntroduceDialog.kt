/*
 * Shows the room intro under the d_intro title, with only the default confirm button.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.vm.extend.getRoomInfo
import app.cylatix.pro.R

class ChatRoomIntroduceDialog : TextDialog() {
    override fun setupViews() {
        super.setupViews()
        fill(getString(R.string.d_intro), vm.getRoomInfo().intro)
    }
}
