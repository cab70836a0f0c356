/*
 * Gift sending response reporting a coin amount as a Long.
 */
package app.cylatix.duome.chatroom.entity

class GiveGiftResponse {
    var coin = 0L
}
