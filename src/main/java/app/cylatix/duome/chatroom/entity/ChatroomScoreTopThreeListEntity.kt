/*
 * Wraps a nullable list of room users and nothing else.
 */
package app.cylatix.duome.chatroom.entity

class ChatroomScoreTopThreeListEntity {
    var list: List<ChatRoomUserContainerEntity>? = null
}
