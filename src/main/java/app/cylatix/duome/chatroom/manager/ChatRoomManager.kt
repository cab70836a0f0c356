/*
 * Keeps the client-side state of one joined chat room in a single shared instance. Channel and
 * voice-level events update the message history, private conversations, seats, pk state and online
 * count before reaching every registered callback. join resets the per-room state before joining
 * RoomChannel, while send and setAttribute write through the channel only while a room id is set.
 */
package app.cylatix.duome.chatroom.manager

import android.os.Handler
import android.os.Looper
import app.cylatix.duome.bus.LiveDataBus
import app.cylatix.duome.chatroom.entity.ChatRoomEntity
import app.cylatix.duome.chatroom.entity.ChatRoomInviteMicEntity
import app.cylatix.duome.chatroom.entity.ChatRoomMessageEntity
import app.cylatix.duome.chatroom.entity.ChatRoomMicQueueEntity
import app.cylatix.duome.chatroom.entity.PkEntity
import app.cylatix.duome.network.ApiClient
import callback.ChatRoomCallback
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import com.google.gson.reflect.TypeToken
import stubs.channel.RoomChannel
import stubs.voice.VoiceEngine
import java.util.concurrent.CopyOnWriteArrayList

/** Joins the room channel and turns its events into ChatRoomCallback calls, always on the main thread. */
class ChatRoomManager private constructor() {
    /**
     * One private-chat thread per sender, holding that sender, their private type-2 messages in
     * arrival order, and how many are unread.
     */
    class Conversation(val user: UserBean, val messages: MutableList<ChatRoomMessageEntity>, var unread: Int)

    /**
     * Copy-on-write, so a callback can add or remove callbacks while each() is iterating without a
     * ConcurrentModificationException.
     */
    private val callbacks = CopyOnWriteArrayList<ChatRoomCallback>()
    private val messages = ArrayList<ChatRoomMessageEntity>()
    private val conversations = LinkedHashMap<Long, Conversation>()
    /**
     * Server clock minus local clock in ms, taken from the latest timestamped message and added to
     * outgoing timestamps.
     */
    private var timeOffset = 0L
    /**
     * The last seats JSON parsed, so an unchanged seats attribute neither rebuilds seats nor
     * notifies again.
     */
    private var seatsJson: String? = null
    private var roomId: String? = null
    private var userId = 0L
    var connected = false
        private set
    var attributes: Map<String, String> = emptyMap()
        private set
    var seats: Map<Int, ChatRoomMicQueueEntity> = emptyMap()
        private set
    var onlineCount = 0
        private set
    var pk: PkEntity? = null
        private set

    private val listener = object : RoomChannel.Listener {
        override fun onMessage(json: String, private: Boolean) {
            val message = ApiClient.gson.fromJson(json, ChatRoomMessageEntity::class.java)
            // For type 1100, obj is rebuilt as ChatRoomInviteMicEntity by writing it back to a
            // JSON tree and reading that tree with the class; parsing happens on the calling
            // thread, and only the state changes are posted.
            if (message.type == 1100) message.obj = ApiClient.gson.fromJson(ApiClient.gson.toJsonTree(message.obj), ChatRoomInviteMicEntity::class.java)
            main { received(message, private) }
        }

        override fun onAttributes(attributes: Map<String, String>) = main { attributesChanged(attributes) }

        override fun onMemberCount(count: Int) = main {
            onlineCount = count
            each { it.onOnlineCountChanged(count) }
        }

        override fun onRemoved() = main {
            connected = false
            each { it.onDisconnected() }
        }
    }

    init {
        VoiceEngine.listener = { levels ->
            main {
                // Maps voice levels from user id to seat position, dropping seats without a user
                // or absent from levels; e.g. a seat at position 2 held by user 7, with levels {7:
                // 0.4}, yields {2: 0.4}.
                val bySeat = seats.values.mapNotNull { s -> levels[s.user?.user?.id]?.let { s.position to it } }.toMap()
                each { it.onScoreMapChanged(bySeat) }
            }
        }
    }

    private fun main(block: () -> Unit) {
        // Posts even when already on the main thread, so callbacks run after the current call
        // returns; e.g. onConnected from join arrives after join has finished.
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun each(call: (ChatRoomCallback) -> Unit) = callbacks.forEach(call)

    private fun received(message: ChatRoomMessageEntity, private: Boolean) {
        // Example: a message stamped 10,500, received when the local clock reads 10,000, sets the
        // offset to 500.
        if (message.timestamp > 0) timeOffset = message.timestamp - System.currentTimeMillis()
        // Private type-2 messages are stored only in conversations and raise unread; they never
        // reach callbacks or the public list, and one without a sender is dropped.
        if (private && message.type == 2) {
            val from = message.roomUser?.user ?: return
            conversations.getOrPut(from.id) { Conversation(from, ArrayList(), 0) }.apply {
                messages.add(message)
                unread++
            }
            postUnread()
            return
        }
        when (message.type) {
            1104, 1105 -> pk = message.pkEntity
            1106 -> pk = null
        }
        // Every other message still goes to callbacks, but only public ones outside HIDDEN and
        // without subType 8003 are kept in the history that messages() returns.
        if (!private && message.type !in HIDDEN && message.subType != 8003) messages.add(message)
        each { it.onMessageReceived(message) }
    }

    private fun attributesChanged(attributes: Map<String, String>) {
        this.attributes = attributes
        val json = attributes["seats"]
        if (json == null || json == seatsJson) return
        seatsJson = json
        val list: List<ChatRoomMicQueueEntity> = ApiClient.gson.fromJson(json, object : TypeToken<List<ChatRoomMicQueueEntity>>() {}.type)
        // Sorting before associateBy gives a map iterated by ascending position, so positions
        // [3,1,2] become keys [1,2,3]; a repeated position keeps the last entry.
        seats = list.sortedBy { it.position }.associateBy { it.position }
        seatsChanged()
    }

    private fun seatsChanged() = each {
        it.onMicQueueChanged(seats)
        it.onMicSeatListChanged(seats.keys.toList())
    }

    private fun postUnread() {
        LiveDataBus.with("TotalUnreadMessageCount", Int::class.java).value = conversations.values.sumOf { it.unread }
    }

    fun addCallback(callback: ChatRoomCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeCallback(callback: ChatRoomCallback) {
        callbacks.remove(callback)
    }

    /** Joins the entity's room as the signed-in user; staying in it, with its seats and count handed on, if already a member. */
    fun join(entity: ChatRoomEntity) {
        val id = entity.room?.id?.toString() ?: return main { each { it.onConnectFailed() } }
        val user = MyApplication.userInfo.id
        // If the room and user match and the user is still listed among the channel members, there
        // is no rejoin; callbacks just receive the cached seats and count again.
        if (id == roomId && user == userId && user in RoomChannel.members(id)) return main {
            seatsChanged()
            each { it.onOnlineCountChanged(onlineCount) }
        }
        // Leaving first releases the previous room; conversations, the time offset, attributes and
        // the online count are not reset here.
        leave()
        clearMessages()
        // Clearing seatsJson forces the next seats attribute to be parsed, even if it matches the
        // previous room's JSON.
        seatsJson = null
        seats = emptyMap()
        pk = null
        roomId = id
        userId = user
        connected = true
        RoomChannel.join(id, user, listener)
        main { each { it.onConnected() } }
    }

    fun leave() {
        roomId?.let { RoomChannel.leave(it, userId) }
        roomId = null
        connected = false
    }

    fun send(message: ChatRoomMessageEntity) {
        // The stamp is set even when no room is joined and nothing is sent.
        message.timestamp = System.currentTimeMillis() + timeOffset
        roomId?.let { RoomChannel.send(it, ApiClient.gson.toJson(message)) }
    }

    fun setAttribute(key: String, value: Boolean) {
        roomId?.let { RoomChannel.setAttribute(it, key, value.toString()) }
    }

    fun clearMessages() = messages.clear()

    fun messages(): List<ChatRoomMessageEntity> = messages

    fun serverTimeOffset() = timeOffset

    fun conversations(): List<Conversation> = conversations.values.toList()

    fun markAllRead() {
        conversations.values.forEach { it.unread = 0 }
        postUnread()
    }

    companion object {
        private val HIDDEN = setOf(4, 1103, 1104, 1105, 1106, 1200, 1300)
        private val INSTANCE by lazy { ChatRoomManager() }

        fun instance() = INSTANCE
    }
}
