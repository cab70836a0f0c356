/*
 * Application record holding a Long id and its user.
 */
package app.cylatix.duome.chatroom.entity

import com.duome.app.mvp.bean.UserBean

class FamilyApplyEntity {
    var id = 0L
    var user: UserBean? = null
}
