// Backend stand-in for RunRun Campus: HTTP plumbing (routes, request reading, JSON replies, multipart).
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/** A failure answered as `{"message": ...}` with the given HTTP status. */
class ApiError(val status: Int, override val message: String) : RuntimeException(message)

fun bad(message: String): Nothing = throw ApiError(400, message)
fun conflict(message: String): Nothing = throw ApiError(409, message)
fun forbidden(message: String = "无权执行此操作"): Nothing = throw ApiError(403, message)
fun notFound(message: String): Nothing = throw ApiError(404, message)

/** One uploaded multipart file part. */
class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

/** What a handler sees of one request. */
class Call(
    private val exchange: HttpExchange,
    private val pathParams: Map<String, String>,
    val body: ByteArray,
) {
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun path(name: String): String = pathParams.getValue(name)

    fun id(name: String = "id"): Long = path(name).toLongOrNull() ?: notFound("资源不存在")

    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }
            .getOrNull() ?: bad("请求内容格式不正确")
    }

    fun str(name: String): String? = json.get(name)?.takeUnless { it.isJsonNull }?.asString

    fun text(name: String, message: String): String = str(name)?.trim()?.takeIf { it.isNotEmpty() } ?: bad(message)

    fun bool(name: String): Boolean? = json.get(name)?.takeUnless { it.isJsonNull }?.asBoolean

    fun double(name: String): Double? = runCatching { json.get(name)?.asDouble }.getOrNull()

    /** For single-field bodies whose field name the server need not know. */
    fun onlyString(message: String): String =
        json.entrySet().firstNotNullOfOrNull { (_, v) ->
            v.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString?.trim()?.takeIf(String::isNotEmpty)
        } ?: bad(message)

    inline fun <reified E : Enum<E>> enumOf(name: String, message: String): E =
        str(name)?.let { value -> enumValues<E>().firstOrNull { it.name == value } } ?: bad(message)

    fun queryInt(name: String, default: Int): Int =
        query[name]?.let { it.toIntOrNull() ?: bad("参数 $name 无效") } ?: default

    /** The part named "file" of a multipart/form-data body. */
    fun upload(): Upload {
        val boundary = header("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) bad("请以文件形式上传")
        val delimiter = "\r\n--$boundary".toByteArray()
        val data = "\r\n".toByteArray() + body
        var at = data.indexOf(delimiter, 0)
        while (at >= 0) {
            val headerStart = at + delimiter.size + 2
            val headerEnd = data.indexOf("\r\n\r\n".toByteArray(), headerStart)
            if (headerEnd < 0) break
            val headers = String(data, headerStart, headerEnd - headerStart, Charsets.UTF_8)
            val next = data.indexOf(delimiter, headerEnd + 4)
            if (next < 0) break
            if (Regex("name=\"file\"").containsMatchIn(headers)) {
                val bytes = data.copyOfRange(headerEnd + 4, next)
                if (bytes.isEmpty()) bad("上传的文件为空")
                val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
                val type = Regex("(?i)content-type:\\s*([^\\r\\n]+)").find(headers)?.groupValues?.get(1)?.trim()
                return Upload(fileName.ifBlank { "upload.jpg" }, type ?: "application/octet-stream", bytes)
            }
            at = next
        }
        bad("缺少上传文件")
    }

    private fun ByteArray.indexOf(needle: ByteArray, from: Int): Int {
        outer@ for (i in from..size - needle.size) {
            for (j in needle.indices) if (this[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }
}

private fun decode(value: String): String = URLDecoder.decode(value, Charsets.UTF_8)

/** Path segments are decoded one by one, so an encoded slash stays inside its segment. */
fun pathSegments(rawPath: String): List<String> =
    rawPath.trim('/').split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }

class Route(val method: String, val pattern: List<String>, val handler: (Call) -> Any?) {
    fun match(method: String, segments: List<String>): Map<String, String>? {
        if (method != this.method || segments.size != pattern.size) return null
        val params = HashMap<String, String>()
        for ((p, s) in pattern.zip(segments)) {
            if (p.startsWith("{")) params[p.trim('{', '}')] = s else if (p != s) return null
        }
        return params
    }

    val wildcards = pattern.count { it.startsWith("{") }
}

class Routes {
    val all = mutableListOf<Route>()
    private fun add(method: String, path: String, handler: (Call) -> Any?) {
        all += Route(method, path.trim('/').split('/'), handler)
    }
    fun get(path: String, handler: (Call) -> Any?) = add("GET", path, handler)
    fun post(path: String, handler: (Call) -> Any?) = add("POST", path, handler)
    fun put(path: String, handler: (Call) -> Any?) = add("PUT", path, handler)
    fun delete(path: String, handler: (Call) -> Any?) = add("DELETE", path, handler)

    /** A literal segment wins over a {param}: "sessions/others" before "sessions/{id}". */
    fun find(method: String, segments: List<String>): Pair<Route, Map<String, String>>? =
        all.mapNotNull { r -> r.match(method, segments)?.let { r to it } }.minByOrNull { it.first.wildcards }
}

/** Answers one exchange: null or Unit is 204, anything else is 200 with its JSON. */
fun respond(exchange: HttpExchange, routes: Routes, gson: Gson, lock: Any) {
    val (status, payload) = try {
        val segments = pathSegments(exchange.requestURI.rawPath)
        val found = routes.find(exchange.requestMethod, segments) ?: notFound("接口不存在")
        val call = Call(exchange, found.second, exchange.requestBody.readBytes())
        val result = synchronized(lock) { found.first.handler(call) }
        if (result == null || result == Unit) 204 to null else 200 to gson.toJson(result)
    } catch (error: ApiError) {
        error.status to gson.toJson(mapOf("message" to error.message))
    } catch (error: Exception) {
        500 to gson.toJson(mapOf("message" to "服务器内部错误：$error"))
    }
    try {
        if (payload == null) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            val bytes = payload.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    } finally {
        exchange.close()
    }
}
