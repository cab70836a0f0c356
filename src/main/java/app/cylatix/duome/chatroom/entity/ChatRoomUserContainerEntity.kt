/*
 * Pairs a user with room status and a Long score.
 */
package app.cylatix.duome.chatroom.entity

import com.duome.app.mvp.bean.UserBean

class ChatRoomUserContainerEntity {
    var user: UserBean? = null
    var roomUserStatus: UserStatusEntity? = null
    var score = 0L
}
