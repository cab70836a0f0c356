/*
 * One page of ranked room users together with the total count.
 */
package app.cylatix.duome.chatroom.entity

class ChatRoomRankListEntity {
    var list: List<ChatRoomUserContainerEntity>? = null
    var total = 0
}
