// Stands in for the real-time room channel service: members, messages and per-room attributes, in process.
package stubs.channel

object RoomChannel {
    interface Listener {
        fun onMessage(json: String, private: Boolean)
        fun onAttributes(attributes: Map<String, String>)
        fun onMemberCount(count: Int)
        fun onRemoved()
    }

    private class Room {
        val members = LinkedHashMap<Long, Listener>()
        val attributes = LinkedHashMap<String, String>()
    }

    private val rooms = HashMap<String, Room>()

    private fun room(roomId: String) = rooms.getOrPut(roomId) { Room() }

    private fun counted(room: Room) = room.members.values.toList().forEach { it.onMemberCount(room.members.size) }

    @Synchronized
    fun join(roomId: String, userId: Long, listener: Listener) {
        val room = room(roomId)
        room.members[userId] = listener
        listener.onAttributes(HashMap(room.attributes))
        counted(room)
    }

    @Synchronized
    fun leave(roomId: String, userId: Long) {
        val room = room(roomId)
        if (room.members.remove(userId) != null) counted(room)
    }

    @Synchronized
    fun send(roomId: String, json: String) = room(roomId).members.values.toList().forEach { it.onMessage(json, false) }

    @Synchronized
    fun sendTo(roomId: String, userId: Long, json: String) {
        room(roomId).members[userId]?.onMessage(json, true)
    }

    @Synchronized
    fun setAttribute(roomId: String, key: String, value: String?) {
        val room = room(roomId)
        if (value == null) room.attributes.remove(key) else room.attributes[key] = value
        room.members.values.toList().forEach { it.onAttributes(HashMap(room.attributes)) }
    }

    @Synchronized
    fun attributes(roomId: String): Map<String, String> = HashMap(room(roomId).attributes)

    @Synchronized
    fun members(roomId: String): List<Long> = room(roomId).members.keys.toList()

    @Synchronized
    fun kick(roomId: String, userId: Long) {
        val room = room(roomId)
        room.members.remove(userId)?.let {
            it.onRemoved()
            counted(room)
        }
    }

    @Synchronized
    fun reset() = rooms.clear()
}
