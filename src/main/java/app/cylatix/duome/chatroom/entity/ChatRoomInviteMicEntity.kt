/*
 * Mic invitation holding a txId string and a target seat position.
 */
package app.cylatix.duome.chatroom.entity

class ChatRoomInviteMicEntity {
    var txId: String? = null
    var position = 0
}
