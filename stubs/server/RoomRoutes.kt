// Stands in for the room, mic, gift, wallet, rank and upload endpoints of the API server, seeded from seed.json.
package stubs.server

import app.cylatix.duome.chatroom.entity.*
import com.duome.app.mvp.bean.UserBean
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import stubs.channel.RoomChannel
import stubs.server.StubServer.gson

internal object RoomRoutes {
    private const val DAY = 86_400_000L

    private class Room(val info: RoomInfoEntity, seed: JsonObject) {
        val managers = ids(seed, "managers")
        val members = ids(seed, "members")
        val black = mutableSetOf<Long>()
        val kicked = mutableSetOf<Long>()
        val follows = mutableSetOf<Long>()
        val bans = mutableSetOf<String>()
        val invites = mutableMapOf<String, Pair<Long, Int>>()
        val locked = ids(seed, "locked").map { it.toInt() }.toMutableSet()
        var seats = MutableList(seatCount()) { longs(seed, "seats").getOrNull(it)?.takeIf { u -> u > 0 } }
        val id get() = info.id.toString()

        fun seatCount() = when (info.micType) { 1 -> 9; 2 -> 12; else -> 8 }
        fun role(u: Long) = when (u) { info.ownerId -> 100; in managers -> 50; in members -> 10; else -> 1 }
        fun unseat(u: Long) = seats.replaceAll { if (it == u) null else it }
    }

    private class Gift(val time: Long, val room: Int, val from: Long, val to: Long, val value: Long)

    private lateinit var rooms: Map<Int, Room>
    private lateinit var users: MutableMap<Long, UserBean>
    internal lateinit var coins: MutableMap<Long, Long>
    private lateinit var gifts: List<ChatRoomGiftEntity>
    private lateinit var backgrounds: List<String>
    private val sent = mutableListOf<Gift>()
    private val userFollows = mutableSetOf<Pair<Long, Long>>()
    private val uploads = mutableMapOf<String, ByteArray>()
    private var txSeq = 0

    private fun longs(o: JsonObject, k: String) = o.getAsJsonArray(k)?.map { it.asLong }.orEmpty()
    private fun ids(o: JsonObject, k: String) = longs(o, k).toMutableSet()

    private fun load() {
        val seed = gson.fromJson(File("stubs/server/seed.json").readText(), JsonObject::class.java)
        fun <T> list(k: String, c: Class<T>) = seed.getAsJsonArray(k).map { gson.fromJson(it, c) }
        users = list("users", UserBean::class.java).associateBy { it.id }.toMutableMap()
        coins = seed.getAsJsonObject("coins").entrySet().associate { it.key.toLong() to it.value.asLong }.toMutableMap()
        gifts = list("gifts", ChatRoomGiftEntity::class.java)
        backgrounds = seed.getAsJsonArray("backgrounds").map { it.asString }
        rooms = seed.getAsJsonArray("rooms").map { Room(gson.fromJson(it, RoomInfoEntity::class.java), it.asJsonObject) }
            .associateBy { it.info.id }
        val now = System.currentTimeMillis()
        sent.clear()
        seed.getAsJsonArray("sent").map { it.asJsonArray.map { n -> n.asLong } }
            .forEach { (from, to, room, value, days) -> sent += Gift(now - days * DAY, room.toInt(), from, to, value) }
        userFollows.clear()
        uploads.clear()
        rooms.values.forEach { publish(it) }
    }

    private fun user(id: Long) = users.getOrPut(id) { UserBean().apply { this.id = id; nickname = "User $id" } }

    private fun Room.container(u: Long, score: Long = sent.filter { it.to == u }.sumOf { it.value }, follow: Boolean = u in follows) =
        ChatRoomUserContainerEntity().also {
            it.user = user(u)
            it.score = score
            it.roomUserStatus = UserStatusEntity().apply {
                role = role(u)
                followStatus = follow
                allowMsg = "$u MSG" !in bans
                allowVoice = "$u VOICE" !in bans
            }
        }

    private fun Room.entity(u: Long) = ChatRoomEntity().also { it.room = info; it.roomUser = container(u) }

    private fun publish(r: Room) = RoomChannel.setAttribute(r.id, "seats", gson.toJson(r.seats.mapIndexed { i, u ->
        ChatRoomMicQueueEntity().apply { position = i; locked = i in r.locked; user = u?.let { r.container(it) } }
    }))

    private fun message(type: Int, block: ChatRoomMessageEntity.() -> Unit) =
        gson.toJson(ChatRoomMessageEntity().apply { this.type = type; timestamp = System.currentTimeMillis(); block() })

    private fun Room.seat(u: Long, pos: Int): Any {
        check(pos in seats.indices && pos !in locked && seats[pos] == null) { "Seat $pos is not free" }
        unseat(u)
        seats[pos] = u
        publish(this)
        return ok()
    }

    private fun StubCall.room() = rooms[int("roomId")] ?: error("No such room")
    private fun StubCall.target() = long("userId")

    private fun StubCall.background(id: Int) = ChatRoomBgEntity().also {
        it.id = id
        it.name = backgrounds.getOrNull(id - 1) ?: error("No such background")
        it.url = "$base/bg/$id.png"
    }

    // A small PNG of one solid colour, a different hue for each background.
    private fun png(id: Int) = ByteArrayOutputStream().also {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, 8, 8, IntArray(64) { Color.HSBtoRGB(id.toFloat() / backgrounds.size, 0.6f, 0.8f) }, 0, 8)
        ImageIO.write(image, "png", it)
    }.toByteArray()

    // The caller must be owner or manager and rank above the target (0 = no target).
    private fun StubCall.admin(target: Long = 0, room: Room = room()) = room.also {
        check(it.role(userId) >= 50 && it.role(userId) > it.role(target)) { "Not allowed" }
    }

    private fun rank(list: List<Gift>, r: Room) = list.groupBy { it.from }
        .map { (u, g) -> r.container(u, g.sumOf { it.value }) }.sortedByDescending { it.score }

    private fun get(p: String, h: (StubCall) -> Any?) = StubServer.route("GET", "/vchat/v1/$p", h)
    private fun post(p: String, h: (StubCall) -> Any?) = StubServer.route("POST", "/vchat/v1/$p", h)

    fun register() {
        load()
        post("room/user/enter") { c ->
            val r = c.room()
            check(c.userId !in r.black) { "You are on this room's blacklist" }
            check(c.userId !in r.kicked) { "You were kicked out of this room" }
            ok(r.entity(c.userId))
        }
        post("room/user/leave") { c -> c.room().let { it.unseat(c.userId); publish(it) }; ok() }
        get("room/home/get") { c -> ok(c.room().entity(c.target())) }
        get("room/user/overview") { c ->
            ok(page(rank(sent.filter { it.room == c.int("roomId") }, c.room()), c.int("offset"), c.int("limit")))
        }
        get("room/user/list") { c ->
            val r = c.room()
            ok(page(RoomChannel.members(r.id).map { r.container(it) }, c.int("offset"), c.int("limit")))
        }
        post("room/follow/add") { c -> c.room().follows.add(c.userId); ok() }
        post("room/follow/del") { c -> c.room().follows.remove(c.userId); ok() }
        post("user/follow/add") { c -> userFollows.add(c.userId to c.target()); ok() }
        get("facade/userCard/getMdCard") { c ->
            ok(c.room().container(c.target(), follow = (c.userId to c.target()) in userFollows))
        }
        post("room/mic/enter") { c ->
            val r = c.room()
            val pos = c.arg("txId")?.let { r.invites.remove(it)?.takeIf { i -> i.first == c.userId } ?: error("No such invite") }
            r.seat(c.userId, pos?.second ?: c.int("position"))
        }
        post("room/mic/invite/accept") { c ->
            val r = c.room()
            val tx = r.invites.entries.firstOrNull { it.value.first == c.userId } ?: error("No such invite")
            r.invites.remove(tx.key)
            r.seat(c.userId, tx.value.second)
        }
        post("room/mic/leave") { c -> c.room().let { it.unseat(c.userId); publish(it) }; ok() }
        post("room/mic/takeUp") { c ->
            val r = c.admin()
            val invite = ChatRoomInviteMicEntity().apply { txId = "tx${++txSeq}"; position = c.int("position") }
            r.invites[invite.txId!!] = c.target() to invite.position
            RoomChannel.sendTo(r.id, c.target(), message(1100) { obj = invite; roomUser = r.container(c.userId) })
            ok()
        }
        post("room/mic/takeUpMessage") { c -> c.room().invites.remove(c.arg("txId")); ok() }
        post("room/mic/takeDown") { c -> c.admin().let { it.seats[c.int("position")] = null; publish(it) }; ok() }
        post("room/mic/lock") { c -> c.admin().let { it.locked += c.int("position"); publish(it) }; ok() }
        post("room/mic/unlock") { c -> c.admin().let { it.locked -= c.int("position"); publish(it) }; ok() }
        post("room/kick/add") { c ->
            val r = c.admin(c.target())
            r.kicked += c.target()
            r.unseat(c.target())
            publish(r)
            RoomChannel.kick(r.id, c.target())
            ok()
        }
        post("room/black/add") { c -> c.admin(c.target()).black.add(c.target()); ok() }
        post("room/black/del") { c -> c.admin(c.target()).black.remove(c.target()); ok() }
        for ((p, add) in listOf("add" to true, "del" to false)) post("room/manager/$p") { c ->
            val r = c.room()
            check(r.role(c.userId) == 100 && c.target() != c.userId) { "Not allowed" }
            if (add) r.managers += c.target() else r.managers -= c.target()
            publish(r)
            ok()
        }
        for ((p, type) in listOf("ban" to 1303, "unBan" to 1304)) post("room/user/status/$p") { c ->
            val r = c.admin(c.target())
            val what = c.arg("type") ?: error("missing type")
            if (type == 1303) r.bans += "${c.target()} $what" else r.bans -= "${c.target()} $what"
            RoomChannel.sendTo(r.id, c.target(), message(type) { obj = what })
            ok()
        }
        post("room/member/agree") { c -> c.admin().members.add(c.long("targetId")); ok() }
        post("room/member/reject") { c -> c.admin().members.remove(c.long("targetId")); ok() }
        get("item/gift/page") { c -> ok(page(gifts, c.int("offset"), c.int("limit"))) }
        post("room/gift/send") { c ->
            val p = gson.fromJson(c.body, GiveGiftParams::class.java)
            val r = rooms[p.roomId] ?: error("No such room")
            val gift = gifts.find { it.id == p.giftId } ?: error("No such gift")
            val cost = gift.price * p.count
            val left = (coins[c.userId] ?: 0L) - cost
            check(p.count > 0 && left >= 0) { "Not enough coins" }
            coins[c.userId] = left
            sent += Gift(System.currentTimeMillis(), p.roomId, c.userId, p.userId, cost)
            RoomChannel.send(r.id, message(1102) {
                giftContainerEntity = gson.fromJson(gson.toJson(gift), ChatRoomGiftEntity::class.java).apply { count = p.count }
                targetUser = user(p.userId)
                roomUser = r.container(c.userId)
            })
            publish(r)
            ok(GiveGiftResponse().apply { coin = left })
        }
        get("user/wallet/get") { c ->
            ok(WalletEntity().apply { coin = coins[c.arg("userId")?.toLong() ?: c.userId] ?: 0L })
        }
        post("room/opt/update") { c ->
            val p = gson.fromJson(c.body, CreateRoomParams::class.java)
            val r = c.admin(room = rooms[p.id] ?: error("No such room"))
            r.info.apply {
                p.name?.let { name = it }
                p.intro?.let { intro = it }
                p.icon?.let { icon = it }
                p.type?.let { type = it }
                p.micTakeType?.let { micTakeType = it }
                p.backgroundShopId?.let { bgImage = c.background(it).url }
            }
            p.micType?.takeIf { it != r.info.micType }?.let {
                r.info.micType = it
                r.seats = MutableList(r.seatCount()) { i -> r.seats.getOrNull(i) }
                r.locked.removeAll { i -> i >= r.seats.size }
                publish(r)
            }
            RoomChannel.send(r.id, message(4) { roomInfo = r.info })
            ok(r.entity(c.userId))
        }
        get("room/opt/backgroundPage") { c -> ok(page(backgrounds.indices.map { c.background(it + 1) }, c.int("offset"), c.int("limit"))) }
        StubServer.route("GET", "/bg/*") { c -> png(c.background(c.query["*"]!!.removeSuffix(".png").toInt()).id) }
        get("facade/file/uploadUrls") { c ->
            val files = c.arg("fileNames").orEmpty().split(',').filter { it.isNotBlank() }.map { n ->
                val name = "${c.arg("model")}-${++txSeq}-${n.substringAfterLast('/')}"
                uploads[name] = ByteArray(0)
                FileUploadEntity().apply { url = "${c.base}/vchat/v1/facade/file/put/$name"; fullPath = "${c.base}/files/$name" }
            }
            ok(page(files, 0, files.size))
        }
        StubServer.route("PUT", "/vchat/v1/facade/file/put/*") { c ->
            check(c.query["*"] in uploads) { "No such upload" }
            uploads[c.query["*"]!!] = c.bytes
            ok()
        }
        StubServer.route("GET", "/files/*") { c -> uploads[c.query["*"]]?.takeIf { it.isNotEmpty() } ?: error("No such file") }
        get("item/rank/top") { c ->
            val days = when (c.arg("period")) { "day" -> 1; "week" -> 7; else -> 30 }
            val since = System.currentTimeMillis() - days * DAY
            val l = rank(sent.filter { it.room == c.int("roomId") && it.time >= since }, c.room())
            ok(page(l, c.int("offset"), c.int("limit")))
        }
    }
}
