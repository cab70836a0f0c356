/*
 * Holds the chat room screen's state as LiveData fields and receives room events through
 * ChatRoomCallback, writing each event into the matching field for the UI to observe. Incoming
 * messages are routed by their numeric type in onMessageReceived, and several cases hand off to
 * extension functions from the vm.extend package, which act on this view model and its
 * extendState. Repositories and the room manager are created lazily on first use. A Timer starts
 * when the view model is built and refreshes the top-three user list until onCleared cancels it
 * and detaches this callback from the room manager.
 */
package app.cylatix.duome.chatroom.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.cylatix.duome.chatroom.ChatRoomRepository
import app.cylatix.duome.chatroom.entity.ChatRoomEntity
import app.cylatix.duome.chatroom.entity.ChatRoomGiftEntity
import app.cylatix.duome.chatroom.entity.ChatRoomLuckGiftResultEntity
import app.cylatix.duome.chatroom.entity.ChatRoomMessageEntity
import app.cylatix.duome.chatroom.entity.ChatRoomMicQueueEntity
import app.cylatix.duome.chatroom.entity.ChatRoomRankListEntity
import app.cylatix.duome.chatroom.entity.ChatRoomUserContainerEntity
import app.cylatix.duome.chatroom.entity.PkConfigEntity
import app.cylatix.duome.chatroom.entity.PkEntity
import app.cylatix.duome.chatroom.entity.RoomInfoEntity
import app.cylatix.duome.chatroom.entity.WalletEntity
import app.cylatix.duome.chatroom.manager.ChatRoomManager
import app.cylatix.duome.chatroom.repository.ChatRoomMemberRepository
import app.cylatix.duome.chatroom.vm.extend.ChatRoomExtendState
import app.cylatix.duome.chatroom.vm.extend.getTop3UserList
import app.cylatix.duome.chatroom.vm.extend.getWallet
import app.cylatix.duome.chatroom.vm.extend.refreshGiftData
import app.cylatix.duome.chatroom.vm.extend.refreshMicQueue
import app.cylatix.duome.chatroom.vm.extend.refreshRoomInfo
import app.cylatix.duome.chatroom.vm.extend.resetRoomState
import app.cylatix.duome.chatroom.vm.extend.setAllowMsg
import app.cylatix.duome.chatroom.vm.extend.setAllowVoice
import app.cylatix.duome.chatroom.vm.extend.setPkEntity
import app.cylatix.duome.chatroom.vm.extend.setPkMemberEntity
import app.cylatix.duome.chatroom.vm.extend.setRoomInfo
import app.cylatix.duome.chatroom.vm.extend.updatePkEntity
import app.cylatix.duome.entity.ChatRoomAlertStyleEntity
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.duome.mvvm.repository.CommonRepository
import app.cylatix.duome.mvvm.repository.UserRepository
import app.cylatix.duome.mvvm.repository.WalletRepository
import app.cylatix.pro.R
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.mvvm.BaseViewModel
import callback.ChatRoomCallback
import java.util.Timer
import java.util.TimerTask

class ChatRoomVM : BaseViewModel(), ChatRoomCallback {
    var alertStyle: ChatRoomAlertStyleEntity? = null
    var gift: ChatRoomGiftEntity? = null
    val roomData = MutableLiveData<ChatRoomEntity>()
    val roomInfo = MutableLiveData<RoomInfoEntity>()
    val micQueueMap = MutableLiveData<Map<Int, ChatRoomMicQueueEntity>>()
    val micQueueEntry = MutableLiveData<Map.Entry<Int, ChatRoomMicQueueEntity>>()
    val micSeatList = MutableLiveData<List<Int>>()
    val chatMessage = MutableLiveData<ChatRoomMessageEntity>()
    val walletData = MutableLiveData<WalletEntity>()
    val giftList = MutableLiveData<List<ChatRoomGiftEntity>>()
    val propGiftList = MutableLiveData<List<ChatRoomGiftEntity>>()
    val extraGiftList = MutableLiveData<List<ChatRoomGiftEntity>>()
    val alertFlag = MutableLiveData<Boolean>()
    val liveFlag = MutableLiveData<Boolean>()
    val onlineCount = MutableLiveData(0)
    val errorFlag = MutableLiveData<Boolean>()
    val visibleFlag = MutableLiveData<Boolean>()
    val luckGiftResult = MutableLiveData<ChatRoomLuckGiftResultEntity>()

    val scoreMap = MutableLiveData<Map<Int, Float>>()
    val rankList = MutableLiveData<ChatRoomRankListEntity>()
    val responseData = MutableLiveData<BaseResponse>()
    val broadcastMessage = MutableLiveData<ChatRoomMessageEntity>()

    // PK
    val pkConfig = MutableLiveData<PkConfigEntity>()
    val pkInfo = MutableLiveData<PkEntity>()
    val pkStart = MutableLiveData<PkEntity>()
    val pkResult = MutableLiveData<PkEntity>()
    val pkUpdate = MutableLiveData<PkEntity>()
    val pkLiveValue = MutableLiveData<Int>()

    val micMessage = MutableLiveData<ChatRoomMessageEntity>()
    val roomStateMessage = MutableLiveData<ChatRoomMessageEntity>()
    val notifyMessage = MutableLiveData<ChatRoomMessageEntity>()
    val seatCount = MutableLiveData(0)
    val queueCount = MutableLiveData(0)
    val muteState = MutableLiveData<Boolean>()
    val micState = MutableLiveData<Boolean>()
    val soundState = MutableLiveData<Boolean>()
    val userContainer = MutableLiveData<ChatRoomUserContainerEntity>()
    val extendState = ChatRoomExtendState()
    /**
     * Each of these is created on first access; Kotlin's default lazy mode is synchronized, so the
     * timer thread and the main thread get the same instance.
     */
    val chatRoomRepository by lazy { ChatRoomRepository() }
    val userRepository by lazy { UserRepository() }
    val walletRepository by lazy { WalletRepository() }
    val memberRepository by lazy { ChatRoomMemberRepository() }
    val roomManager by lazy { ChatRoomManager.instance() }
    val commonRepository by lazy { CommonRepository.getInstance() }

    /**
     * The timer starts as soon as the view model is constructed, with a delay of 0, so the first
     * refresh runs immediately. After that it repeats every 5*60*1000 = 300000 ms, which is five
     * minutes.
     */
    val refreshTimer = Timer().apply {
        schedule(object : TimerTask() {
            override fun run() {
                // This runs on the Timer's own background thread, not the main thread.
                getTop3UserList()
            }
        }, 0, 5*60*1000)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the timer stops the periodic refresh, so it no longer runs once the view
        // model is cleared.
        refreshTimer.cancel()

        // Unregisters this view model from the room manager, so no further room events reach it
        // after it is cleared.
        roomManager.removeCallback(this)
    }

    override fun onDisconnected() {
        // postValue is used here, so this callback may arrive on any thread. The handlers that
        // assign value directly must be called on the main thread, as LiveData requires.
        errorFlag.postValue(true)
    }

    override fun onConnectFailed() {
        ToastUtils.showShort(R.string.ac7)
        // Shows a toast first and then raises the error flag synchronously. Observers see the flag
        // before this method returns.
        errorFlag.value = true
    }

    override fun onRequestFailed() {
        ToastUtils.showShort(R.string.ac7)
        errorFlag.value = true
    }

    override fun onVisibleChanged(visible: Boolean, message: ChatRoomMessageEntity) {
        // Posts the new visibility and then refreshes the mic queue. The message argument is not
        // read.
        visibleFlag.postValue(visible)
        refreshMicQueue()
    }

    fun observeNotify(owner: LifecycleOwner, observer: Observer<ChatRoomMessageEntity>) {
        notifyMessage.observe(owner, observer)
    }
    fun observeMicQueue(owner: LifecycleOwner, observer: Observer<Map.Entry<Int, ChatRoomMicQueueEntity>>) {
        micQueueEntry.observe(owner, observer)
    }

    /**
     * The wallet, gift and room-info refreshes are started before the container is published.
     * Observers of userContainer therefore get the new container only after those refreshes have
     * begun.
     */
    fun updateUserContainer(data: ChatRoomUserContainerEntity) {
        getWallet()
        refreshGiftData()
        refreshRoomInfo()
        this.userContainer.value = data
    }

    fun observeUserContainer(owner: LifecycleOwner, observer: Observer<ChatRoomUserContainerEntity>) {
        userContainer.observe(owner, observer)
    }

    override fun onConnected() {
    }

    override fun onOnlineCountChanged(count: Int) {
        this.onlineCount.value = count
    }

    override fun onMicSeatListChanged(data: List<Int>) {
        this.micSeatList.value = data
    }

    override fun onMicQueueChanged(data: Map<Int, ChatRoomMicQueueEntity>) {
        this.micQueueMap.value = data
    }

    override fun onScoreMapChanged(data: Map<Int, Float>) {
        this.scoreMap.value = data
    }

    override fun onMessageReceived(data: ChatRoomMessageEntity) {
        // Dispatches on data.type. Any type not listed falls through to chatMessage, so unknown
        // message types still appear as chat.
        when (data.type) {
            // If the message carries no roomInfo, this case does nothing.
            4 -> data.roomInfo?.let { setRoomInfo(it) }

            // 全服公屏消息
            1102 -> {
                // Type 1102 is written to both broadcastMessage and chatMessage, so observers of
                // either field receive it.
                broadcastMessage.value = data
                chatMessage.value = data
            }

            // 幸运礼物
            1103 -> luckGiftResult.value = data.luckGiftResultEntity

            // Type 1104 goes through updatePkEntity, while 1105 uses setPkEntity. Type 1106
            // bypasses both and writes pkResult directly.
            1104 -> updatePkEntity(data.pkEntity)

            // 开始pk
            1105 -> setPkEntity(data.pkEntity)

            // 结束pk
            1106 -> pkResult.value = data.pkEntity

            // 禁止讲话、禁言
            1303 -> {
                // obj is compared by value against two exact strings. A null obj, or any other
                // value, leaves both permissions unchanged.
                if (data.obj == "MSG") {
                    setAllowMsg(false)
                } else if (data.obj == "VOICE") {
                    setAllowVoice(false)
                }
            }

            // Mirrors 1303 but passes true, restoring whichever permission obj names.
            1304 -> {
                if (data.obj == "MSG") {
                    setAllowMsg(true)
                } else if (data.obj == "VOICE") {
                    setAllowVoice(true)
                }
            }

            // 敏感词
            1200 -> notifyMessage.value=data

            1100 -> micMessage.value=data

            // 状态控制
            1300 -> roomStateMessage.value = data

            8000 -> {
                // Only subType 8003 resets the room state, and that message is not shown as chat.
                // For example, 8000/8003 resets the room, while 8000 with any other subType goes
                // to chatMessage.
                if (data.subType == 8003) {
                    resetRoomState()
                } else {
                    chatMessage.value = data
                }
            }

            else -> chatMessage.value = data
        }
    }
}
