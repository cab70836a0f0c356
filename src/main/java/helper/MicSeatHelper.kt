package helper

import app.cylatix.duome.chatroom.entity.ChatRoomMicQueueEntity

/**
 * A seat can be taken only if it exists, is unlocked and is empty.
 */
object MicSeatHelper {
    fun canTakeSeat(seat: ChatRoomMicQueueEntity?) = seat != null && !seat.locked && seat.user == null
}
