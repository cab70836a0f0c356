/*
 * Callback contract for chat room events: connection changes, failed requests, visibility changes
 * of a message, online count, seat list, the seat queue keyed by position, the score map and
 * incoming messages.
 */
package callback

import app.cylatix.duome.chatroom.entity.ChatRoomMessageEntity
import app.cylatix.duome.chatroom.entity.ChatRoomMicQueueEntity

interface ChatRoomCallback {
    fun onConnected()
    fun onDisconnected()
    fun onConnectFailed()
    fun onRequestFailed()
    fun onVisibleChanged(visible: Boolean, message: ChatRoomMessageEntity)
    fun onOnlineCountChanged(count: Int)
    fun onMicSeatListChanged(data: List<Int>)
    fun onMicQueueChanged(data: Map<Int, ChatRoomMicQueueEntity>)
    fun onScoreMapChanged(data: Map<Int, Float>)
    fun onMessageReceived(data: ChatRoomMessageEntity)
}
