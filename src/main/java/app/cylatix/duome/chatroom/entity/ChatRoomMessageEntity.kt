/*
 * Chat message envelope whose type selects which optional fields matter, e.g. in the message list
 * 2 uses content and 1102 uses giftContainerEntity.
 */
package app.cylatix.duome.chatroom.entity

import com.duome.app.mvp.bean.UserBean

class ChatRoomMessageEntity {
    var type = 0
    var subType = 0
    var content: String? = null
    var roomUser: ChatRoomUserContainerEntity? = null
    var obj: Any? = null
    var roomInfo: RoomInfoEntity? = null
    var pkEntity: PkEntity? = null
    var giftContainerEntity: ChatRoomGiftEntity? = null
    var targetUser: UserBean? = null
    var luckGiftResultEntity: ChatRoomLuckGiftResultEntity? = null
    var timestamp = 0L
}
