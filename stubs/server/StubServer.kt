// Stands in for the API server behind https://api.roomapp.example: an in-memory JDK HttpServer answering in JSON.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import stubs.channel.RoomChannel

// base: the address the request came to (its Host header), for the links an answer hands out.
class StubCall(val userId: Long, val query: Map<String, String>, val body: JsonObject?, val bytes: ByteArray, val base: String) {
    fun arg(k: String): String? = query[k] ?: body?.get(k)?.takeUnless { it.isJsonNull }?.asString
    fun long(k: String): Long = arg(k)?.toDouble()?.toLong() ?: error("missing $k")
    fun int(k: String): Int = long(k).toInt()
}

fun ok(data: Any? = null): Any = mapOf("code" to 0, "msg" to "ok", "data" to data)

fun fail(msg: String): Any = mapOf("code" to 1, "msg" to msg)

fun page(list: List<Any>, offset: Int, limit: Int): Any = mapOf("list" to list.drop(offset).take(limit), "total" to list.size)

object StubServer {
    internal val gson = Gson()
    private val routes = HashMap<String, (StubCall) -> Any?>()

    // One HttpServer per JVM (in the system properties); it answers through the copy of this object (one per
    // Robolectric sandbox) that started last.
    @Synchronized
    fun start(port: Int) {
        val http = System.getProperties().getOrPut("stubs.server.$port") {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { start() }
        } as HttpServer
        runCatching { http.removeContext("/") }
        http.createContext("/") { handle(it) }
        RoomChannel.reset()
        routes.clear()
        RoomRoutes.register()
        FamilyRoutes.register()
        SignInRoutes.register()
    }

    // A path ending in "/" + "*" takes any last segment (query "*"); a handler's error(msg) answers fail(msg), a ByteArray is sent as is.
    fun route(method: String, path: String, handler: (StubCall) -> Any?) {
        routes["$method $path"] = handler
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val bytes = ex.requestBody.readBytes()
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) } +
            ("*" to path.substringAfterLast('/'))
        val body = runCatching { JsonParser.parseString(String(bytes)).asJsonObject }.getOrNull()
        val handler = routes["${ex.requestMethod} $path"] ?: routes["${ex.requestMethod} ${path.substringBeforeLast('/')}/*"]
        val call = StubCall(ex.requestHeaders.getFirst("X-User-Id")?.toLong() ?: 0, query, body, bytes, "http://" + ex.requestHeaders.getFirst("Host"))
        val (code, out) = try {
            if (handler == null) 404 to fail("no route ${ex.requestMethod} $path") else 200 to handler(call)
        } catch (e: IllegalStateException) {
            200 to fail(e.message ?: "failed")
        } catch (e: Exception) {
            e.printStackTrace()
            500 to fail(e.toString())
        }
        val json = out as? ByteArray ?: gson.toJson(out).toByteArray()
        ex.responseHeaders.add("Content-Type", if (out is ByteArray) "application/octet-stream" else "application/json")
        ex.sendResponseHeaders(code, json.size.toLong())
        ex.responseBody.use { it.write(json) }
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 18080
    StubServer.start(port)
    println("stub server on http://127.0.0.1:$port")
}
