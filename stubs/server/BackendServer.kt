// Stands in for the app's backend (NetworkConfig.baseUrl, https://api-us.shortplay.example), which
// can't be had here: an HTTP server on the loopback interface that serves the endpoints the app's
// Retrofit interfaces and direct calls name, computed from the data set in server/data and from the
// state in Backend. Tests start it in-process; `BackendServer.main` starts it beside the app.
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** One request as the handlers see it: the path without its leading and trailing slashes. */
class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: JsonObject,
    val baseUrl: String,
    /** The request body as sent (the APM upload is gzip, not JSON). */
    val raw: ByteArray = ByteArray(0),
) {
    fun q(name: String): String? = query[name]?.takeIf { it.isNotEmpty() }
    fun s(name: String): String? = body.get(name)?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotEmpty() }
    fun l(name: String): Long? = body.get(name)?.takeUnless { it.isJsonNull }?.asLong
    fun header(name: String): String? = headers[name.lowercase()]
    val deviceId: String? get() = q("device_id")
    val accessToken: String? get() = header("access_token")?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
}

/** A business failure: HTTP status, the ApiResponse code and its message. */
class BizError(val code: Int, message: String, val status: Int = 200) : RuntimeException(message)

/** Raw bytes for media and covers. */
class Raw(val contentType: String, val bytes: ByteArray)

class BackendServer(val backend: Backend = Backend(DataSet.load())) {
    private var server: HttpServer? = null
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    /** Requests seen, newest last ("GET drama_mall/feeds"); tests read it while requests come in. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    private val faults = java.util.concurrent.ConcurrentHashMap<String, java.util.concurrent.ConcurrentLinkedDeque<Int>>()

    /** For tests: the next request on [path] gets HTTP [status] with no body, as a failing backend would. */
    fun failNext(path: String, status: Int) {
        faults.getOrPut(path.trim('/')) { java.util.concurrent.ConcurrentLinkedDeque() }.add(status)
    }

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    /** Starts on the loopback interface; port 0 picks a free one. */
    fun start(port: Int = 0): BackendServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val bytes = exchange.requestBody.readBytes()
        val text = bytes.toString(Charsets.UTF_8)
        val body = runCatching { JsonParser.parseString(text).asJsonObject }.getOrDefault(JsonObject())
        val call = Call(exchange.requestMethod, uri.path.trim('/'), query, headers, body, baseUrl, bytes)
        requests += "${call.method} ${call.path}"
        faults[call.path]?.pollFirst()?.let { return send(exchange, it, "text/plain", ByteArray(0)) }
        if (call.path.startsWith("h5/")) return send(exchange, 200, "text/html; charset=utf-8", h5Page(call.path.removePrefix("h5/").removeSuffix(".html")).toByteArray())
        val (status, reply) = try {
            when (val data = backend.route(call)) {
                is Raw -> return send(exchange, 200, data.contentType, data.bytes)
                else -> 200 to envelope(0, "success", data)
            }
        } catch (e: BizError) {
            e.status to envelope(e.code, e.message.orEmpty(), null)
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
    }

    /** A small web page (task center, feedback, terms, privacy, vip) that talks to the app through AndroidBridge. */
    private fun h5Page(name: String) = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>$name</title></head><body>
<h3 id="t">$name</h3><pre id="out"></pre>
<button onclick="call('toast',{message:'hello from $name'})">toast</button>
<button onclick="call('getUserInfo',{})">user</button>
<button onclick="call('close',{})">close</button>
<script>
var cbs={},n=0;
window.JSBridge={handleCallback:function(s){var m=JSON.parse(s);var f=cbs[m.callbackId];delete cbs[m.callbackId];if(f)f(m);},
  handleMessage:function(s){document.getElementById('out').textContent+='\n<- '+s;return 'ok';}};
function call(h,d,f){var id='cb'+(n++);cbs[id]=f||function(m){document.getElementById('out').textContent+='\n'+JSON.stringify(m);};
  AndroidBridge.postMessage(JSON.stringify({handler:h,callbackId:id,data:JSON.stringify(d)}));}
call('setView',{title:'$name',hideNavBar:false,disableBackGesture:false,theme:'light'});
</script></body></html>"""

    private fun envelope(code: Int, message: String, data: Any?) =
        linkedMapOf("code" to code, "message" to message, "data" to data)

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        /** Starts the stand-in on the given port (default 8080) and keeps it running. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("backend stand-in at ${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
