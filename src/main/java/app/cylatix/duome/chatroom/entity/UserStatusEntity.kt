/*
 * A user's room standing: role, follow flag, and voice and message permissions.
 */
package app.cylatix.duome.chatroom.entity

class UserStatusEntity {
    // 1 visitor, 10 member, 50 manager, 100 owner
    var role = 1
    var followStatus = false
    var allowVoice = true
    var allowMsg = true
    var memberRequestStatus = 0
}
