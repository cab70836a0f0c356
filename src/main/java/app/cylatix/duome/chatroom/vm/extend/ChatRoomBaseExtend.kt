/*
 * Extension functions on ChatRoomVM that read and change the current room's state and send room
 * requests. Local state lives in roomData, whose room and roomUser parts feed the id, role and
 * permission checks. chatRoomRepository holds the connection, lock and PK state, which
 * applyChatRoomEntity copies into the view model's observable values. Network methods run inside
 * launch, wrap each call in request, and check isSuccess before storing data or toasting
 * result.msg. getRoomInfo and getRoomId throw until roomData holds an entity with a room, so such
 * an entity must be set before any method that sends the room id.
 */
package app.cylatix.duome.chatroom.vm.extend

import app.cylatix.duome.chatroom.entity.ChatRoomBgEntity
import app.cylatix.duome.chatroom.entity.ChatRoomEntity
import app.cylatix.duome.chatroom.entity.ChatRoomUserContainerEntity
import app.cylatix.duome.chatroom.entity.CreateRoomParams
import app.cylatix.duome.chatroom.entity.FileUploadEntity
import app.cylatix.duome.chatroom.entity.PkConfigEntity
import app.cylatix.duome.chatroom.entity.PkEntity
import app.cylatix.duome.chatroom.entity.RoomInfoEntity
import app.cylatix.duome.chatroom.entity.UserStatusEntity
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.entity.base.ListResponse
import app.cylatix.duome.network.ApiClient
import app.cylatix.pro.R

import com.blankj.utilcode.util.ToastUtils
import com.duome.app.mvp.application.MyApplication

import util.RoleChecker

internal val modifyRoomTag: String = "ModifyRoom"

internal fun ChatRoomVM.isRoomLocked(): Boolean = chatRoomRepository.isLocked

internal fun ChatRoomVM.isRoomOpen(): Boolean = chatRoomRepository.isOpen

internal fun ChatRoomVM.markRoleChanged() {
    micState.value = true
}

internal fun ChatRoomVM.markRoomInfoChanged() {
    muteState.value = true
}

/**
 * Copies the repository's online count and mic queue into observable values, and its PK state only
 * while a PK is running. Then it binds this view model to the repository and stores the entity
 * with the optional password.
 */
internal fun ChatRoomVM.applyChatRoomEntity(
    chatRoomEntity: ChatRoomEntity,
    password: String?
) {
    roomData.value = chatRoomEntity
    onlineCount.value = chatRoomRepository.onlineCount
    micQueueMap.value = chatRoomRepository.micQueueMap
    // When no PK is running, pkStart keeps whatever value it had; it is not cleared here.
    if (chatRoomRepository.isPkRunning) pkStart.value = chatRoomRepository.pkState
    chatRoomRepository.bindViewModel(this)
    chatRoomRepository.saveRoomEntity(chatRoomEntity, password)
}

/**
 * A null entity is ignored and the previous roomData stays, so a refreshRoomInfo success with null
 * data keeps the old room.
 */
internal fun ChatRoomVM.setChatRoomEntity(chatRoomEntity: ChatRoomEntity?) {
    chatRoomEntity?.let {
        roomData.value = it
    }
}

internal fun ChatRoomVM.getRoomUserContainer(): ChatRoomUserContainerEntity? {
    return roomData.value?.roomUser
}

/**
 * Uses !! on both roomData.value and room, so it throws NullPointerException before the room is
 * loaded; getRoomId and every request carrying the room id go through here.
 */
internal fun ChatRoomVM.getRoomInfo(): RoomInfoEntity = roomData.value!!.room!!

internal fun ChatRoomVM.getRoomId(): Int = getRoomInfo().id

internal fun ChatRoomVM.getUserStatus(): UserStatusEntity? {
    return getRoomUserContainer()?.roomUserStatus
}

/**
 * Writes into the status object inside roomData without assigning roomData.value, so roomData
 * observers see no change; with no status loaded the call does nothing. The other status setters
 * here work the same way.
 */
internal fun ChatRoomVM.setAllowVoice(allowVoice: Boolean) {
    getUserStatus()?.allowVoice = allowVoice
}

internal fun ChatRoomVM.setRole(role: Int) {
    getUserStatus()?.role = role
}

internal fun ChatRoomVM.isOwner(): Boolean {
    val userStatus = getUserStatus()
    // A missing status counts as not owner, and the role must be exactly 100, so role 50 gives
    // false.
    return userStatus != null && userStatus.role == 100
}

internal fun ChatRoomVM.isManager(): Boolean {
    val userStatus = getUserStatus()
    return userStatus != null && userStatus.role == 50
}

internal fun ChatRoomVM.isOwnerOrManager(): Boolean {
    return isOwner() || isManager()
}

// Owners and managers count as members too; plain members have role 10.
internal fun ChatRoomVM.isRoomMember(): Boolean {
    // Without a status the user is never a member, whatever the role checks would say.
    val userStatus = getUserStatus() ?: return false
    return isOwnerOrManager() || userStatus.role == 10
}

/**
 * Checks run in order: the target is not the current user (ids compared as strings), RoleChecker
 * does not restrict the target role, and the target's role differs from the current user's; only
 * then does owner-or-manager decide. Example: role 50 acting on role 50 fails the third check,
 * while role 100 acting on role 10 returns true.
 */
internal fun ChatRoomVM.canOperateUser(userId: String?, targetRole: Int?): Boolean {
    if (userId == MyApplication.userInfo.id.toString()) return false
    if (RoleChecker.isRestrictedRole(targetRole)) return false

    val currentUserStatus = getUserStatus()
    // If this is reached with a null targetRole and no current status, null == null holds and the
    // result is false.
    if (currentUserStatus?.role == targetRole) return false

    return isOwnerOrManager()
}

internal fun ChatRoomVM.setAllowMsg(allowMsg: Boolean) {
    getUserStatus()?.allowMsg = allowMsg
}

internal fun ChatRoomVM.setMemberRequestStatus(memberRequestStatus: Int) {
    getUserStatus()?.memberRequestStatus = memberRequestStatus
}

internal fun ChatRoomVM.setDisplayIndex(displayIndex: Int) {
    seatCount.value = displayIndex
}

internal fun ChatRoomVM.setPkConfig(config: PkConfigEntity) {
    pkConfig.value = config
}

internal fun ChatRoomVM.isConnected(): Boolean = chatRoomRepository.isConnected

internal fun ChatRoomVM.setLiveEnabled(enabled: Boolean) {
    chatRoomRepository.setLiveEnabled(enabled)
}

internal fun ChatRoomVM.setMemberJoinEnabled(enabled: Boolean) {
    chatRoomRepository.setMemberJoinEnabled(enabled)
}

internal fun ChatRoomVM.sendRoomEvent(eventType: Int) {
    chatRoomRepository.sendEvent(eventType)
}

internal fun ChatRoomVM.resetRoomState() {
    soundState.value = true
    chatRoomRepository.clearRoomState()
}

internal fun ChatRoomVM.setPkLiveValue(liveValue: Int) {
    pkLiveValue.value = liveValue
}

internal fun ChatRoomVM.setPkMemberEntity(pkMemberEntity: PkEntity?) {
    pkStart.value = pkMemberEntity
}

/**
 * The room inside roomData is replaced in place, which emits nothing for roomData; roomInfo is the
 * value observers see. If roomData is empty, only roomInfo changes.
 */
internal fun ChatRoomVM.setRoomInfo(info: RoomInfoEntity) {
    roomData.value?.room = info
    roomInfo.value = info
}

internal fun ChatRoomVM.setPkEntity(pkEntity: PkEntity?) {
    pkInfo.value = pkEntity
}

/**
 * pkStart is set first, then pkUpdate, both with the same entity.
 */
internal fun ChatRoomVM.updatePkEntity(pkMemberEntity: PkEntity?) {
    setPkMemberEntity(pkMemberEntity)
    pkUpdate.value = pkMemberEntity
}

internal fun ChatRoomVM.lockRoom() {
    chatRoomRepository.lockRoom()
    errorFlag.value = true
}

internal fun ChatRoomVM.rejectAllMemberJoins() {
    chatRoomRepository.rejectAllMembers()
    errorFlag.value = true
}

/**
 * Blank or whitespace-only content is dropped without a toast, and when disconnected only a toast
 * appears. This function starts the loading indicator but never calls hideLoading after the send.
 */
internal fun ChatRoomVM.sendChatMessage(content: String) {
    if (content.trim().isEmpty()) return
    if (!isConnected()) {
        ToastUtils.showShort(R.string.ach)
        return
    }
    showLoading()
    chatRoomRepository.sendMessage(content)
}

internal fun ChatRoomVM.onEnterRoom() {
    // The event goes out before resetRoomState clears the repository's room state.
    sendRoomEvent(8003)
    resetRoomState()
    ChatRoomExtendHelper.notifyEnterRoom(this)
}

internal fun ChatRoomVM.acceptInvite() {
    // The result is discarded; neither outcome changes state or shows a toast.
    launch { request { roomApiService.acceptInvite(getRoomId()) } }
}

internal fun ChatRoomVM.follow() {
    launch {
        showLoading()
        val result = request { roomApiService.addFollow(hashMapOf<String, Any>("roomId" to getRoomId())) }
        // On success the local followStatus changes, event 8001 is sent and alertFlag becomes
        // true. On failure alertFlag becomes false and the server message is toasted. hideLoading
        // runs after both branches.
        if (result.isSuccess) {
            getUserStatus()?.followStatus = true
            sendRoomEvent(8001)
            alertFlag.value = true
        } else {
            alertFlag.value = false
            ToastUtils.showShort(result.msg)
        }
        hideLoading()
    }
}

/**
 * Mirrors follow but reports through liveFlag and sends no room event.
 */
internal fun ChatRoomVM.unfollow() {
    launch {
        showLoading()
        val result = request { roomApiService.removeFollow(hashMapOf<String, Any>("roomId" to getRoomId())) }
        if (result.isSuccess) {
            getUserStatus()?.followStatus = false
            liveFlag.value = true
        } else {
            liveFlag.value = false
            ToastUtils.showShort(result.msg)
        }
        hideLoading()
    }
}

internal fun ChatRoomVM.refreshRoomInfo() {
    launch {
        // Both ids are sent as strings, and a failed request leaves roomData unchanged.
        val result = request { roomApiService.getHomeRoom(getRoomId().toString(), MyApplication.userInfo.id.toString()) }
        if (result.isSuccess) {
            setChatRoomEntity(result.data)
        }
    }
}

internal fun ChatRoomVM.getTop3UserList() {
    launch {
        val result = request { roomApiService.getRoomRankList(getRoomId().toString(), 0, 3) }
        if (result.isSuccess) {
            // Failures leave rankList as it was.
            rankList.value = result.data
        }
    }
}

internal fun ChatRoomVM.agreeMemberJoin(targetId: String) {
    launch {
        // As with acceptInvite, the result is not examined.
        request { roomApiService.agreeMember(getRoomId(), targetId) }
    }
}

internal fun ChatRoomVM.rejectMemberJoin(targetId: String) {
    launch {
        request { roomApiService.rejectMember(getRoomId(), targetId) }
    }
}

internal fun ChatRoomVM.getWallet() {
    launch {
        // Keyed by the current user's id rather than the room.
        val result = request { ApiClient.walletApiService.getWallet(MyApplication.userInfo.id) }
        if (result.isSuccess) {
            walletData.value = result.data
        }
    }
}

internal fun ChatRoomVM.followUser(userId: String) {
    launch {
        showLoading()
        // The whole result, success or failure, goes into responseData, so observers decide what
        // to show.
        responseData.value = request { ApiClient.followApiService.followUser(userId) }
        hideLoading()
    }
}

internal fun ChatRoomVM.modifyChatRoomBg(data: ChatRoomBgEntity) {
    launch {
        showLoading()
        // Only id and backgroundShopId are assigned here. The other modify functions below
        // likewise send the room id plus one changed field to updateRoom and toast on failure. On
        // success none of them touches roomData.
        val params = CreateRoomParams().also {
            it.id = getRoomId()
            it.backgroundShopId = data.id
        }
        val result = request { roomApiService.updateRoom(params) }
        if (!result.isSuccess) {
            ToastUtils.showShort(result.msg)
        }
        hideLoading()
    }
}

/**
 * Three requests run in sequence: upload the image, report the uploaded url with the local path,
 * then update the room icon. A failure in either of the first two steps only hides loading and
 * stops; just the final update toasts its message.
 */
internal fun ChatRoomVM.modifyChatRoomCover(coverPath: String) {
    launch {
        showLoading()
        val params = CreateRoomParams().also {
            it.id = getRoomId()
        }
        val imageResult = request { chatRoomRepository.uploadImage(coverPath) }
        if (!imageResult.isSuccess) {
            hideLoading()
            return@launch
        }
        // first() throws NoSuchElementException on an empty list, and either cast throws
        // ClassCastException if the data has another type.
        val item = (imageResult.data as ListResponse<*>).list.first() as FileUploadEntity
        val uploadResult = request { chatRoomRepository.uploadImageResult(item.url, coverPath) }
        if (!uploadResult.isSuccess) {
            hideLoading()
            return@launch
        }
        // The icon takes fullPath, while the report step used url.
        params.icon = item.fullPath
        val modifyResult = request { roomApiService.updateRoom(params) }
        if (!modifyResult.isSuccess) {
            ToastUtils.showShort(modifyResult.msg)
        }
        hideLoading()
    }
}

internal fun ChatRoomVM.modifyChatRoomName(name: String) {
    launch {
        showLoading()
        val params = CreateRoomParams().also {
            it.id = getRoomId()
            it.name = name
        }
        val result = request { roomApiService.updateRoom(params) }
        if (!result.isSuccess) {
            ToastUtils.showShort(result.msg)
        }
        hideLoading()
    }
}

internal fun ChatRoomVM.modifyChatRoomIntro(intro: String?) {
    launch {
        showLoading()
        val params = CreateRoomParams().also {
            it.id = getRoomId()
            // A null intro is passed through unchanged.
            it.intro = intro
        }
        val result = request { roomApiService.updateRoom(params) }
        if (!result.isSuccess) {
            ToastUtils.showShort(result.msg)
        }
        hideLoading()
    }
}

internal fun ChatRoomVM.modifyChatRoomMicPermission(micTakeType: Int) {
    launch {
        showLoading()
        val params = CreateRoomParams().also {
            it.id = getRoomId()
            it.micTakeType = micTakeType
        }
        val result = request { roomApiService.updateRoom(params) }
        if (!result.isSuccess) {
            ToastUtils.showShort(result.msg)
        }
        hideLoading()
    }
}

internal fun ChatRoomVM.modifyChatRoomType(roomType: Int) {
    launch {
        showLoading()
        val params = CreateRoomParams().also {
            it.id = getRoomId()
            it.type = roomType
        }
        val result = request { roomApiService.updateRoom(params) }
        if (!result.isSuccess) {
            ToastUtils.showShort(result.msg)
        }
        hideLoading()
    }
}

internal fun ChatRoomVM.modifyChatRoomMicType(micType: Int) {
    launch {
        showLoading()
        val params = CreateRoomParams().also {
            it.id = getRoomId()
            it.micType = micType
        }
        val result = request { roomApiService.updateRoom(params) }
        if (!result.isSuccess) {
            ToastUtils.showShort(result.msg)
        }
        hideLoading()
    }
}
