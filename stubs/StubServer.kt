// Stand-in for the app's backend, which is not part of this code: a small HTTP server (JDK HttpServer
// + Gson) with only the endpoints that data.DataManager calls, answering from the request and from
// stubs/data/course.json, and serving the files of stubs/data/files (HLS videos, PDFs).
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

class StubServer(private val dataDir: File = File("stubs/data"), port: Int = 8765) {

    private val gson = Gson()
    private val courses: JsonArray = JsonParser.parseString(File(dataDir, "course.json").readText()).asJsonObject.getAsJsonArray("courses")
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Every event the app sent, in order. */
    val events: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    /** Notifications by id. */
    val notifications: MutableMap<String, JsonObject> = Collections.synchronizedMap(linkedMapOf())

    init {
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, message(e.toString()))
            }
        }
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val method = exchange.requestMethod
        if (path[0] == "files") return sendFile(exchange, path.drop(1).joinToString("/"))
        if (exchange.requestHeaders.getFirst("x-access-token").isNullOrBlank()) return reply(exchange, 401, message("Sign in first"))
        when {
            method == "GET" && path.size == 3 && path[0] == "course" && path[2] == "contents" -> contents(exchange, path[1].toInt())
            method == "GET" && path.size == 5 && path[0] == "course" && path[2] == "tests" && path[4] == "link" ->
                testLink(exchange, path[1].toInt(), path[3].toInt())
            method == "POST" && path == listOf("events") -> {
                events.add(body(exchange))
                reply(exchange, 200, message("Recorded"))
            }
            method == "POST" && path == listOf("sms", "count") -> smsCount(exchange)
            method == "POST" && path == listOf("notifications") -> {
                val id = (notifications.size + 1).toString()
                notifications[id] = body(exchange)
                reply(exchange, 200, message("Created").apply { addProperty("id", id) })
            }
            method == "PUT" && path.size == 2 && path[0] == "notifications" -> {
                if (!notifications.containsKey(path[1])) return reply(exchange, 404, message("Notification ${path[1]} not found"))
                notifications[path[1]] = body(exchange)
                reply(exchange, 200, message("Updated"))
            }
            else -> reply(exchange, 404, message("No such endpoint"))
        }
    }

    private fun course(id: Int): JsonObject? = courses.map { it.asJsonObject }.find { it["id"].asInt == id }

    /** A page (offset, limit) of the folder's items, those whose name holds the search text when one is given. */
    private fun contents(exchange: HttpExchange, courseId: Int) {
        val course = course(courseId) ?: return reply(exchange, 404, message("Course $courseId not found"))
        val query = query(exchange)
        val folderId = query["folderId"]?.toInt() ?: 0
        val offset = query["offset"]?.toInt() ?: 0
        val limit = query["limit"]?.toInt() ?: 20
        val search = query["search"]
        val base = "http://" + exchange.requestHeaders.getFirst("Host")
        val items = course.getAsJsonArray("items").map { it.asJsonObject }
            .filter { it["parentId"].asInt == folderId }
            .filter { search == null || it["name"].asString.contains(search, ignoreCase = true) }
            .drop(offset).take(limit)
            .map { item ->
                item.deepCopy().apply {
                    addProperty("courseId", courseId)
                    addProperty("courseName", course["name"].asString)
                    for (key in listOf("url", "thumbnailUrl", "testUrl", "solutionUrl")) {
                        val value = get(key)?.takeIf { it.isJsonPrimitive }?.asString
                        if (value != null && value.startsWith("/")) addProperty(key, base + value)
                    }
                }
            }
        val list = JsonArray().apply { items.forEach { add(it) } }
        reply(exchange, 200, message("Success").apply { add("data", JsonObject().apply { add("contentList", list) }) })
    }

    /** The student's own link to a test-book test of the course. */
    private fun testLink(exchange: HttpExchange, courseId: Int, contentId: Int) {
        val test = course(courseId)?.getAsJsonArray("items")?.map { it.asJsonObject }?.find { it["id"].asInt == contentId }
            ?: return reply(exchange, 404, message("Test $contentId not found"))
        val token = exchange.requestHeaders.getFirst("x-access-token")
        val url = "http://" + exchange.requestHeaders.getFirst("Host") + "/files/testbook/${test["id"].asInt}?student=$token"
        reply(exchange, 200, message("Success").apply { add("data", JsonObject().apply { addProperty("url", url) }) })
    }

    /** Characters and SMS parts: 160 characters in one SMS, 153 a part beyond; UNICODE 70 and 67. */
    private fun smsCount(exchange: HttpExchange) {
        val request = body(exchange)
        val type = request["type"]?.asString ?: "TEXT"
        val characters = request["message"]?.asString?.length ?: 0
        val (single, part) = if (type == "UNICODE") 70 to 67 else 160 to 153
        val parts = when {
            characters == 0 -> 0
            characters <= single -> 1
            else -> (characters + part - 1) / part
        }
        val detail = JsonObject().apply {
            addProperty("characterCount", characters)
            addProperty("smsCount", parts)
            addProperty("type", type)
        }
        reply(exchange, 200, message("Success").apply { add("data", detail) })
    }

    private fun sendFile(exchange: HttpExchange, name: String) {
        val file = File(File(dataDir, "files"), name).canonicalFile
        if (!file.path.startsWith(File(dataDir, "files").canonicalPath) || !file.isFile) return reply(exchange, 404, message("No file $name"))
        val type = when (file.extension) {
            "m3u8" -> "application/vnd.apple.mpegurl"
            "ts" -> "video/mp2t"
            "pdf" -> "application/pdf"
            else -> "application/octet-stream"
        }
        exchange.responseHeaders.add("Content-Type", type)
        val bytes = file.readBytes()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery?.split('&')?.filter { '=' in it }?.associate {
            val (key, value) = it.split('=', limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        } ?: emptyMap()

    private fun body(exchange: HttpExchange): JsonObject =
        JsonParser.parseString(exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" }).asJsonObject

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
