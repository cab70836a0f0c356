/*
 * Settings holder with a single Long price defaulting to zero.
 */
package app.cylatix.duome.chatroom.entity

class FamilyConfig {
    var price = 0L
}
