/*
 * One mic seat: its position, lock flag, seated user and optional PK value.
 */
package app.cylatix.duome.chatroom.entity

class ChatRoomMicQueueEntity {
    var position = 0
    var locked = false
    var user: ChatRoomUserContainerEntity? = null
    var pkValue: Long? = null
}
