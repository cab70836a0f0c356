// Stands in for the family endpoints of the API server.
package stubs.server

import app.cylatix.duome.chatroom.entity.FamilyApplyEntity
import app.cylatix.duome.chatroom.entity.FamilyConfig
import com.duome.app.mvp.bean.UserBean
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubs.billing.Billing

object FamilyRoutes {
    private const val PATH = "/vchat/v1/user/family"
    private const val NOT_ALLOWED = "not allowed"
    private val KEYS = listOf("name", "type", "icon", "intro", "announcement")
    private val families = linkedMapOf<Long, JsonObject>()
    private val roles = mutableMapOf<Long, MutableMap<Long, Int>>()
    private val applies = linkedMapOf<Long, Pair<Long, Long>>()
    private val used = mutableSetOf<String>()
    private var nextId = 0L

    private fun StubCall.number(k: String) = query[k]?.toLong() ?: body!![k].asLong
    private fun StubCall.page(l: List<Any>) = page(l, number("offset").toInt(), number("limit").toInt())
    private fun user(id: Long) = UserBean().apply { this.id = id; nickname = "User $id" }
    private fun role(f: Long, u: Long) = roles[f]?.get(u) ?: 1
    private fun owned(u: Long) = families.keys.firstOrNull { role(it, u) == 100 }

    private fun add(owner: Long, f: JsonObject, vararg more: Pair<Long, Int>) {
        f.addProperty("id", ++nextId)
        f.addProperty("userId", owner)
        families[nextId] = f
        roles[nextId] = mutableMapOf(owner to 100, *more)
    }

    private fun view(f: Long, u: Long) = families.getValue(f).deepCopy().apply {
        addProperty("members", roles[f]!!.size)
        addProperty("role", role(f, u))
    }

    private fun family(c: StubCall, block: (Long) -> Any?) =
        c.number("familyId").let { if (it in families) block(it) else fail("unknown family") }
    private fun json(s: String) = JsonParser.parseString(s).asJsonObject

    fun register() = with(StubServer) {
        families.clear(); roles.clear(); applies.clear(); used.clear(); nextId = 0
        add(1002, json("""{"name":"Star","type":1}"""), 1003L to 50, 1004L to 10)
        add(1004, json("""{"name":"Moon","type":5}"""), 1001L to 10)
        applies[++nextId] = 1L to 1005L

        route("GET", "$PATH/page") { c -> ok(c.page(families.keys.map { view(it, c.userId) })) }
        route("GET", "$PATH/getMaxFamily") { c -> family(c) { ok(view(it, c.userId)) } }
        route("GET", "$PATH/listJoin") { c ->
            val l = families.keys.filter { role(it, c.userId) > 1 }.map { view(it, c.userId) }
            ok(page(l, 0, l.size))
        }
        route("GET", "$PATH/config") { ok(FamilyConfig().apply { price = 1000 }) }
        route("GET", "$PATH/member/page") { c -> family(c) { ok(c.page(roles[it]!!.keys.map(::user))) } }
        route("GET", "$PATH/member/apply/page") { c ->
            family(c) { f ->
                if (role(f, c.userId) < 50) fail(NOT_ALLOWED)
                else ok(c.page(applies.filterValues { it.first == f }
                    .map { (id, a) -> FamilyApplyEntity().apply { this.id = id; user = user(a.second) } }))
            }
        }
        route("POST", "$PATH/member/apply/submit") { c ->
            family(c) { f -> if (role(f, c.userId) > 1) fail(NOT_ALLOWED) else { applies[++nextId] = f to c.userId; ok() } }
        }
        route("POST", "$PATH/member/apply/review") { c ->
            val a = applies[c.number("id")]
            if (a == null || role(a.first, c.userId) < 50) fail(NOT_ALLOWED) else {
                applies.remove(c.number("id"))
                if (c.number("reviewStatus") == 1L) roles[a.first]!![a.second] = 10
                ok()
            }
        }
        route("POST", "$PATH/member/leave") { c ->
            family(c) { f ->
                val u = c.number("userId")
                val r = role(f, u)
                if (r == 1 || r == 100 || u != c.userId && role(f, c.userId) <= r) fail(NOT_ALLOWED)
                else { roles[f]!!.remove(u); ok() }
            }
        }
        route("POST", "$PATH/create") { c ->
            val body = c.body!!
            val orderId = body["orderId"].asString
            when {
                owned(c.userId) != null -> fail(NOT_ALLOWED)
                !Billing.isPaid(orderId) || !used.add(orderId) -> fail("unpaid order")
                else -> { add(c.userId, JsonObject().apply { KEYS.forEach { k -> body[k]?.let { add(k, it) } } }); ok() }
            }
        }
        route("POST", "$PATH/modify") { c ->
            val f = owned(c.userId) ?: return@route fail(NOT_ALLOWED)
            KEYS.forEach { k -> c.body!![k]?.takeUnless { it.isJsonNull }?.let { families.getValue(f).add(k, it) } }
            ok()
        }
        route("POST", "$PATH/dissolution") { c ->
            val f = owned(c.userId) ?: return@route fail(NOT_ALLOWED)
            families.remove(f); roles.remove(f)
            ok()
        }
    }
}
