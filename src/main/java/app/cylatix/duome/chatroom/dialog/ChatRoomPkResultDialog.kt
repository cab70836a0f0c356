/*
 * Shows the final PK scores, with red win, blue win or draw decided by comparing them; nothing is
 * filled without a result.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.pro.R

class ChatRoomPkResultDialog : TextDialog() {
    override fun setupViews() {
        super.setupViews()
        val pk = vm.pkResult.value ?: return
        val winner = when {
            pk.redScore > pk.blueScore -> R.string.d_red_win
            pk.redScore < pk.blueScore -> R.string.d_blue_win
            else -> R.string.d_draw
        }
        fill("PK", getString(R.string.d_pk, pk.redScore, pk.blueScore) + getString(winner))
    }
}
