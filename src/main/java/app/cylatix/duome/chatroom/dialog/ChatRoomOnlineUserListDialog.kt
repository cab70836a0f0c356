/*
 * Lists online room users fetched in one page; tapping one posts that user's id so the view model
 * opens the user info dialog.
 */
package app.cylatix.duome.chatroom.dialog

import app.cylatix.duome.chatroom.vm.extend.getRoomId
import app.cylatix.duome.chatroom.vm.extend.roomApiService
import app.cylatix.pro.R

class ChatRoomOnlineUserListDialog : ListDialog() {
    override fun setupViews() {
        super.setupViews()
        vm.launch {
            // Page 0 with size 100, so the title counts only this fetched page.
            val users = roomApiService.getRoomUserList(vm.getRoomId().toString(), 0, 100).data?.list.orEmpty()
            if (!isAdded) return@launch
            mViewBinding.tvTitle.text = getString(R.string.d_online, users.size)
            rows(users, { it.user?.nickname ?: it.user?.id.toString() }) {
                vm.extendState.userInfoDialog.value = it.user?.id?.toString()
                dismiss()
            }
        }
    }
}
