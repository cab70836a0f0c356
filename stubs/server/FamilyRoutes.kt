// Stands in for the family endpoints of the API server.
package stubs.server

import app.cylatix.duome.chatroom.entity.FamilyApplyEntity
import app.cylatix.duome.chatroom.entity.FamilyConfig
import com.duome.app.mvp.bean.UserBean
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubs.billing.Billing

object FamilyRoutes {
    private const val P = "/vchat/v1/user/family"
    private const val NO = "not allowed"
    private val KEYS = listOf("name", "type", "icon", "intro", "announcement")
    private val families = linkedMapOf<Long, JsonObject>()
    private val roles = mutableMapOf<Long, MutableMap<Long, Int>>()
    private val applies = linkedMapOf<Long, Pair<Long, Long>>()
    private val used = mutableSetOf<String>()
    private var nextId = 0L

    private fun StubCall.n(k: String) = query[k]?.toLong() ?: body!![k].asLong
    private fun StubCall.page(l: List<Any>) = page(l, n("offset").toInt(), n("limit").toInt())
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

    private fun fam(c: StubCall, block: (Long) -> Any?) =
        c.n("familyId").let { if (it in families) block(it) else fail("unknown family") }
    private fun obj(s: String) = JsonParser.parseString(s).asJsonObject

    fun register() = with(StubServer) {
        families.clear(); roles.clear(); applies.clear(); used.clear(); nextId = 0
        add(1002, obj("""{"name":"Star","type":1}"""), 1003L to 50, 1004L to 10)
        add(1004, obj("""{"name":"Moon","type":5}"""), 1001L to 10)
        applies[++nextId] = 1L to 1005L

        route("GET", "$P/page") { c -> ok(c.page(families.keys.map { view(it, c.userId) })) }
        route("GET", "$P/getMaxFamily") { c -> fam(c) { ok(view(it, c.userId)) } }
        route("GET", "$P/listJoin") { c ->
            val l = families.keys.filter { role(it, c.userId) > 1 }.map { view(it, c.userId) }
            ok(page(l, 0, l.size))
        }
        route("GET", "$P/config") { ok(FamilyConfig().apply { price = 1000 }) }
        route("GET", "$P/member/page") { c -> fam(c) { ok(c.page(roles[it]!!.keys.map(::user))) } }
        route("GET", "$P/member/apply/page") { c ->
            fam(c) { f ->
                if (role(f, c.userId) < 50) fail(NO)
                else ok(c.page(applies.filterValues { it.first == f }
                    .map { (id, a) -> FamilyApplyEntity().apply { this.id = id; user = user(a.second) } }))
            }
        }
        route("POST", "$P/member/apply/submit") { c ->
            fam(c) { f -> if (role(f, c.userId) > 1) fail(NO) else { applies[++nextId] = f to c.userId; ok() } }
        }
        route("POST", "$P/member/apply/review") { c ->
            val a = applies[c.n("id")]
            if (a == null || role(a.first, c.userId) < 50) fail(NO) else {
                applies.remove(c.n("id"))
                if (c.n("reviewStatus") == 1L) roles[a.first]!![a.second] = 10
                ok()
            }
        }
        route("POST", "$P/member/leave") { c ->
            fam(c) { f ->
                val u = c.n("userId")
                val r = role(f, u)
                if (r == 1 || r == 100 || u != c.userId && role(f, c.userId) <= r) fail(NO)
                else { roles[f]!!.remove(u); ok() }
            }
        }
        route("POST", "$P/create") { c ->
            val b = c.body!!
            val o = b["orderId"].asString
            when {
                owned(c.userId) != null -> fail(NO)
                !Billing.isPaid(o) || !used.add(o) -> fail("unpaid order")
                else -> { add(c.userId, JsonObject().apply { KEYS.forEach { k -> b[k]?.let { add(k, it) } } }); ok() }
            }
        }
        route("POST", "$P/modify") { c ->
            val f = owned(c.userId) ?: return@route fail(NO)
            KEYS.forEach { k -> c.body!![k]?.takeUnless { it.isJsonNull }?.let { families.getValue(f).add(k, it) } }
            ok()
        }
        route("POST", "$P/dissolution") { c ->
            val f = owned(c.userId) ?: return@route fail(NO)
            families.remove(f); roles.remove(f)
            ok()
        }
    }
}
