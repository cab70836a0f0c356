/*
 * Serializable ranking parameters whose period defaults to the string day.
 */
package app.cylatix.duome.chatroom.entity

import java.io.Serializable

class ChatroomScoreFmParams : Serializable {
    @JvmField
    var period = "day"

    fun setPeriod(p: String) {
        period = p
    }
}
