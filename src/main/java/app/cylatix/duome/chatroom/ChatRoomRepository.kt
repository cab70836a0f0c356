/*
 * Thin layer over the ChatRoomManager instance: properties read its connection, attributes, seats
 * and PK state, and writes go through attribute setters or message sends. bindViewModel must run
 * before sending, so that messages carry the view model's current room user and the view model
 * receives manager callbacks. Image upload takes two steps: fetch the upload URLs, then PUT the
 * file.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.chatroom.entity.ChatRoomEntity
import app.cylatix.duome.chatroom.entity.ChatRoomMessageEntity
import app.cylatix.duome.chatroom.manager.ChatRoomManager
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.duome.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class ChatRoomRepository {
    private val manager get() = ChatRoomManager.instance()
    private var vm: ChatRoomVM? = null

    val isConnected get() = manager.connected
    /**
     * A missing open attribute counts as open, and only the exact string false closes the room,
     * whereas locked needs exactly true.
     */
    val isOpen get() = manager.attributes["open"] != "false"
    val isLocked get() = manager.attributes["locked"] == "true"
    val onlineCount get() = manager.onlineCount
    val micQueueMap get() = manager.seats
    val isPkRunning get() = manager.pk != null
    val pkState get() = manager.pk

    fun bindViewModel(vm: ChatRoomVM) {
        this.vm = vm
        manager.addCallback(vm)
    }

    /**
     * The password argument is not used.
     */
    fun saveRoomEntity(entity: ChatRoomEntity, password: String?) = manager.join(entity)

    /**
     * type and roomUser are set before block runs, so block can override them.
     */
    private fun send(type: Int, block: ChatRoomMessageEntity.() -> Unit) = manager.send(ChatRoomMessageEntity().apply {
        this.type = type
        roomUser = vm?.roomData?.value?.roomUser
        block()
    })

    fun sendMessage(content: String) {
        // Type 2 is the plain text message that ChatRoomMessageAdapter shows as content.
        send(2) { this.content = content }
        vm?.hideLoading()
    }

    fun sendEvent(subType: Int) = send(8000) { this.subType = subType }

    fun setLiveEnabled(enabled: Boolean) = manager.setAttribute("live", enabled)

    fun setMemberJoinEnabled(enabled: Boolean) = manager.setAttribute("open", enabled)

    fun lockRoom() = manager.setAttribute("locked", true)

    /**
     * Performs the same write as setMemberJoinEnabled(false).
     */
    fun rejectAllMembers() = manager.setAttribute("open", false)

    fun clearRoomState() = manager.clearMessages()

    suspend fun uploadImage(path: String) = ApiClient.roomApiService.getUploadUrls("room", File(path).name)

    suspend fun uploadImageResult(url: String?, path: String) = withContext(Dispatchers.IO) {
        // The blocking call runs on the IO dispatcher; a null url throws here, and use closes the
        // response.
        val put = Request.Builder().url(url!!).put(File(path).asRequestBody()).build()
        ApiClient.okHttp.newCall(put).execute().use {
            // A successful PUT yields a default BaseResponse; otherwise code and msg carry the
            // HTTP status and reason.
            BaseResponse().apply {
                if (!it.isSuccessful) {
                    code = it.code
                    msg = it.message
                }
            }
        }
    }
}
