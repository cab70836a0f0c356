/*
 * Room creation or edit parameters; every field is nullable, so unset values stay null.
 */
package app.cylatix.duome.chatroom.entity

class CreateRoomParams {
    var id: Int? = null
    var name: String? = null
    var intro: String? = null
    var icon: String? = null
    var type: Int? = null
    var micType: Int? = null
    var micTakeType: Int? = null
    var backgroundShopId: Int? = null
}
