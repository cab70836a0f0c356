/*
 * Room profile; micType, type and micTakeType are small codes cycled by the settings screen.
 */
package app.cylatix.duome.chatroom.entity

class RoomInfoEntity {
    var id = 0
    var cuteId: String? = null
    var name: String? = null
    var icon: String? = null
    var intro: String? = null
    var bgImage: String? = null
    var micType = 0
    var type = 0
    var micTakeType = 0
    var ownerId = 0L
}
