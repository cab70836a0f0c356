/*
 * Gift sending request: room, gift, count defaulting to one, and receiving user.
 */
package app.cylatix.duome.chatroom.entity

class GiveGiftParams {
    var roomId = 0
    var giftId = 0
    var count = 1
    var userId = 0L
}
