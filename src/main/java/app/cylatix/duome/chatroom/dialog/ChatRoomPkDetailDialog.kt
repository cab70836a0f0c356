/*
 * Shows live PK scores and remaining time, preferring the latest update for the same PK.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.manager.ChatRoomManager
import app.cylatix.pro.R

class ChatRoomPkDetailDialog : TextDialog() {
    override fun setupViews() {
        super.setupViews()
        val pk = vm.pkInfo.value ?: return
        val latest = vm.pkUpdate.value?.takeIf { it.id == pk.id } ?: pk
        val now = System.currentTimeMillis() + ChatRoomManager.instance().serverTimeOffset()
        // now is adjusted by the server offset; a null or past end time gives 0, e.g. 125000 ms
        // left shows 2 min 5 s.
        val left = ((pk.endTime ?: now) - now).coerceAtLeast(0) / 1000
        fill("PK", getString(R.string.d_pk, latest.redScore, latest.blueScore) + getString(R.string.d_pk_left, left / 60, left % 60))
    }
}
