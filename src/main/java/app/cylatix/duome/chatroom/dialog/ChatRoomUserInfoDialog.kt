/*
 * User card menu: loads the card for userId, titles it with name, id and role, and offers mention,
 * manage and follow.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.vm.extend.canOperateUser
import app.cylatix.duome.chatroom.vm.extend.followUser
import app.cylatix.duome.chatroom.vm.extend.getRoomId
import app.cylatix.duome.chatroom.vm.extend.roomApiService
import app.cylatix.pro.R

class ChatRoomUserInfoDialog : ListDialog() {
    private var userId = ""
    /**
     * Set on the follow tap, so unrelated responses on the shared responseData leave the bottom
     * line alone.
     */
    private var followAsked = false

    fun withUserId(userId: String) = apply { this.userId = userId }

    override fun setupViews() {
        super.setupViews()
        vm.responseData.observe(viewLifecycleOwner) {
            if (followAsked) mViewBinding.tvBottom.text = if (it.isSuccess) getString(R.string.d_followed) else it.msg
        }
        vm.launch {
            val card = roomApiService.getMdCard(vm.getRoomId().toString(), userId).data ?: return@launch
            if (!isAdded) return@launch
            val role = card.roomUserStatus?.role
            // Role codes match UserStatusEntity; a null or unknown role reads as visitor.
            val roleName = when (role) {
                100 -> R.string.d_owner
                50 -> R.string.d_manager
                10 -> R.string.d_member
                else -> R.string.d_visitor
            }
            menu(
                getString(R.string.d_card, card.user?.nickname, card.user?.id, getString(roleName)),
                act(R.string.d_at) { vm.updateUserContainer(card) },
                act(R.string.d_manage, vm.canOperateUser(userId, role)) { vm.extendState.managerMenuDialog.value = card }
            )
            // The follow control is armed only after the card has loaded; if no card came back,
            // the dialog stays empty.
            mViewBinding.tvBottom.setText(R.string.d_follow)
            mViewBinding.tvBottom.setOnClickListener {
                followAsked = true
                vm.followUser(userId)
            }
        }
    }
}
