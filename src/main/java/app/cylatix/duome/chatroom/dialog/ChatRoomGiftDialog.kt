/*
 * Gift picker built on ListDialog: it loads gifts and the wallet, shows the coin balance as the
 * title and the current receiver on the bottom line.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.vm.extend.getRoomInfo
import app.cylatix.duome.chatroom.vm.extend.getWallet
import app.cylatix.duome.chatroom.vm.extend.refreshGiftData
import app.cylatix.duome.chatroom.vm.extend.sendGift
import app.cylatix.pro.R
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean

/** Tapping a gift sends one to the receiver: a seated user (tap the bottom line for the next), else the room owner. */
class ChatRoomGiftDialog : ListDialog() {
    private var receiverIndex = 0

    override fun setupViews() {
        super.setupViews()
        vm.refreshGiftData()
        vm.getWallet()
        // Seated users other than oneself, captured once when the dialog opens; if there are none,
        // a bare user holding only the owner id is used.
        val receivers = vm.micQueueMap.value.orEmpty().values.mapNotNull { it.user?.user }
            .filter { it.id != MyApplication.userInfo.id }
            .ifEmpty { listOf(UserBean().apply { id = vm.getRoomInfo().ownerId }) }
        // The modulo keeps taps cycling, e.g. with three receivers, index 4 picks the second.
        fun receiver() = receivers[receiverIndex % receivers.size]
        fun showReceiver() {
            mViewBinding.tvBottom.text = getString(R.string.d_to, receiver().nickname ?: receiver().id.toString())
        }
        showReceiver()
        mViewBinding.tvBottom.setOnClickListener {
            receiverIndex++
            showReceiver()
        }
        vm.walletData.observe(viewLifecycleOwner) { mViewBinding.tvTitle.text = getString(R.string.d_coins, it.coin) }
        // The receiver is read at tap time, so it follows the bottom line; each gift list update
        // rebuilds the rows.
        vm.giftList.observe(viewLifecycleOwner) { gifts ->
            rows(gifts, { getString(R.string.d_gift, it.name, it.price) }) { vm.sendGift(it.id, receiver().id) }
        }
    }
}
