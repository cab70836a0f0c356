/*
 * Gift as listed and sent; price is a Long and count defaults to one.
 */
package app.cylatix.duome.chatroom.entity

class ChatRoomGiftEntity {
    var id = 0
    var name: String? = null
    var icon: String? = null
    var price = 0L
    var displayType = 0
    var count = 1
}
