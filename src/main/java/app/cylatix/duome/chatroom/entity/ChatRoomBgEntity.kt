/*
 * Background choice with an id, a display name and an image url.
 */
package app.cylatix.duome.chatroom.entity

class ChatRoomBgEntity {
    var id = 0
    var name: String? = null
    var url: String? = null
}
