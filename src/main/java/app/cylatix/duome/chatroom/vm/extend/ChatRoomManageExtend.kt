/*
 * Moderator and gift actions for ChatRoomVM. Each moderation call passes its pairs to manage,
 * which builds the room parameter map and calls the matching RoomApi method through act. manage
 * toasts d_done on success, and act toasts the server's message on failure.
 */
package app.cylatix.duome.chatroom.vm.extend

import app.cylatix.duome.chatroom.RoomApi
import app.cylatix.duome.chatroom.entity.GiveGiftParams
import app.cylatix.duome.chatroom.entity.WalletEntity
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.pro.R
import com.blankj.utilcode.util.ToastUtils

/** A room action that also confirms success. */
private fun ChatRoomVM.manage(vararg kv: Pair<String, Any>, call: suspend RoomApi.(HashMap<String, Any>) -> BaseResponse) =
    act { roomApiService.call(params(*kv)).also { if (it.isSuccess) ToastUtils.showShort(R.string.d_done) } }

/**
 * The lambda's receiver is RoomApi, so banUser(it) is the service call on the built map, not a
 * recursive call to this extension; e.g. lockMic(3) sends {roomId, position=3}.
 */
internal fun ChatRoomVM.banUser(uid: String, type: String) = manage("userId" to uid, "type" to type) { banUser(it) }

internal fun ChatRoomVM.unbanUser(uid: String, type: String) = manage("userId" to uid, "type" to type) { unbanUser(it) }

internal fun ChatRoomVM.addManager(uid: String) = manage("userId" to uid) { addManager(it) }

internal fun ChatRoomVM.removeManager(uid: String) = manage("userId" to uid) { removeManager(it) }

internal fun ChatRoomVM.addBlack(uid: String) = manage("userId" to uid) { addBlack(it) }

internal fun ChatRoomVM.lockMic(position: Int) = manage("position" to position) { lockMic(it) }

internal fun ChatRoomVM.unlockMic(position: Int) = manage("position" to position) { unlockMic(it) }

internal fun ChatRoomVM.takeDownMic(position: Int) = manage("position" to position) { takeDownMic(it) }

internal fun ChatRoomVM.sendGift(giftId: Int, userId: Long) {
    launch {
        val params = GiveGiftParams().also {
            it.roomId = getRoomId()
            it.giftId = giftId
            it.userId = userId
        }
        val result = request { roomApiService.sendGift(params) }
        if (result.isSuccess) {
            // Replaces only coin. A wallet with 100 coins and a reply of 80 becomes 80, a reply
            // without coin keeps 100, and with no wallet yet a new WalletEntity is used.
            walletData.value = (walletData.value ?: WalletEntity()).apply { coin = result.data?.coin ?: coin }
        } else {
            ToastUtils.showShort(result.msg)
        }
    }
}
