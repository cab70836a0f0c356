/*
 * Wallet balance with separate coin and diamond counts as Longs.
 */
package app.cylatix.duome.chatroom.entity

class WalletEntity {
    var coin = 0L
    var diamond = 0L
}
