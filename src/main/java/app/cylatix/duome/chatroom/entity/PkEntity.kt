/*
 * PK round: id, optional end time in epoch milliseconds, and two team scores.
 */
package app.cylatix.duome.chatroom.entity

class PkEntity {
    var id = 0L
    var endTime: Long? = null
    var redScore = 0L
    var blueScore = 0L
}
