/*
 * Extension functions that let ChatRoomVM run room actions and drive its dialogs. Server actions
 * build a parameter map headed by the room id through params and run through act, which reports
 * only failures. Dialog requests are booleans or payloads in ChatRoomExtendState's LiveData, set
 * by the open functions and read through the observe functions.
 */
package app.cylatix.duome.chatroom.vm.extend

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.cylatix.duome.chatroom.RoomApi
import app.cylatix.duome.chatroom.entity.ChatRoomMicQueueEntity
import app.cylatix.duome.chatroom.entity.ChatRoomUserContainerEntity
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.duome.network.ApiClient
import com.blankj.utilcode.util.ToastUtils

/**
 * Shorthand, so the extensions reach the same lazily created RoomApi instance as ApiClient.
 */
internal val roomApiService: RoomApi get() = ApiClient.roomApiService

class ChatRoomExtendState {
    val menuDialog = MutableLiveData<Boolean>()
    val userInfoDialog = MutableLiveData<String?>()
    val managerMenuDialog = MutableLiveData<ChatRoomUserContainerEntity?>()
    val roomInfoDialog = MutableLiveData<Boolean>()
    val onlineUserDialog = MutableLiveData<Boolean>()
}

object ChatRoomExtendHelper {
    /** After a clear-screen, the room is read again. */
    fun notifyEnterRoom(vm: ChatRoomVM) = vm.refreshRoomInfo()
}

/**
 * roomId is put first, so a pair also keyed roomId overrides it; e.g. params("position" to 2)
 * gives {roomId=<room id>, position=2}.
 */
internal fun ChatRoomVM.params(vararg pairs: Pair<String, Any>) = hashMapOf<String, Any>("roomId" to getRoomId(), *pairs)

/** Runs a room action; a refused one shows the server's reason. Seats follow through the channel. */
internal fun ChatRoomVM.act(block: suspend () -> BaseResponse) = launch {
    // Success stays silent; callers that want a confirmation toast use manage in
    // ChatRoomManageExtend.
    val result = request { block() }
    if (!result.isSuccess) ToastUtils.showShort(result.msg)
}

internal fun ChatRoomVM.getMicQueueEntity(position: Int): ChatRoomMicQueueEntity? = micQueueMap.value?.get(position)

internal fun ChatRoomVM.getMicUserContainer(position: Int) = getMicQueueEntity(position)?.user

/**
 * Compares the seat user's id, as text, with uid, and returns the first match, or null when no
 * seat holds that user.
 */
internal fun ChatRoomVM.findMicEntity(uid: String) = micQueueMap.value?.values?.find { it.user?.user?.id?.toString() == uid }

internal fun ChatRoomVM.canManage() = isOwnerOrManager()

internal fun ChatRoomVM.currentUserStatus() = getUserStatus()

internal fun ChatRoomVM.respondInviteMic(accept: Boolean, txId: String) = act {
    // Accepting takes a seat with the invite's txId; declining sends the same txId with
    // accept=false instead.
    if (accept) roomApiService.enterMic(params("txId" to txId))
    else roomApiService.sendTakeUpMessage(params("txId" to txId, "accept" to false))
}

internal fun ChatRoomVM.kickUser(uid: String) = act { roomApiService.addKick(params("userId" to uid)) }

internal fun ChatRoomVM.takeMicSeat(position: Int) = act { roomApiService.enterMic(params("position" to position)) }

internal fun ChatRoomVM.leaveMic() = act { roomApiService.leaveMic(params()) }

internal fun ChatRoomVM.leaveRoom() = launch {
    // runCatching swallows a failing server call, so the channel is still left and errorFlag is
    // still set.
    runCatching { request { roomApiService.leaveRoom(params()) } }
    roomManager.leave()
    errorFlag.value = true
}

internal fun ChatRoomVM.refreshGiftData() = launch {
    val result = request { roomApiService.getGiftPage(1, 0, 100) }
    // A refused request keeps the previous gift list; a success with no data sets null.
    if (result.isSuccess) giftList.value = result.data?.list
}

internal fun ChatRoomVM.refreshMicQueue() {
    micQueueMap.value = chatRoomRepository.micQueueMap
}

internal fun ChatRoomVM.openMenu() {
    // LiveData hands its latest value to each new observer, so an observer registered later still
    // receives true until the flag is changed.
    extendState.menuDialog.value = true
}

internal fun ChatRoomVM.openRoomInfo() {
    extendState.roomInfoDialog.value = true
}

internal fun ChatRoomVM.openOnlineUsers() {
    extendState.onlineUserDialog.value = true
}

internal fun ChatRoomVM.observeMenuDialog(owner: LifecycleOwner, block: (Boolean) -> Unit) =
    extendState.menuDialog.observe(owner) { block(it) }

internal fun ChatRoomVM.observeRoomInfoDialog(owner: LifecycleOwner, block: (Boolean) -> Unit) =
    extendState.roomInfoDialog.observe(owner) { block(it) }

internal fun ChatRoomVM.observeOnlineUserDialog(owner: LifecycleOwner, block: (Boolean) -> Unit) =
    extendState.onlineUserDialog.observe(owner) { block(it) }

internal fun ChatRoomVM.observeUserInfoDialog(owner: LifecycleOwner, block: (String?) -> Unit) =
    extendState.userInfoDialog.observe(owner) { block(it) }

internal fun ChatRoomVM.observeManagerMenuDialog(owner: LifecycleOwner, block: (ChatRoomUserContainerEntity?) -> Unit) =
    extendState.managerMenuDialog.observe(owner) { block(it) }
