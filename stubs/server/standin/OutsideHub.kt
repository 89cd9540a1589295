/**
 * Stand-in for the Azure SignalR hub the cart listens to for a comanda's integration: a plain
 * local HTTP server that answers the SignalR client's negotiation (`<hub>/negotiate`) and its
 * WebSocket (`<hub>?id=...`), speaks the SignalR JSON hub protocol (handshake, pings, close) and
 * sends hub messages (`integracao`) to the connections of a user. Only access tokens handed out
 * by the negotiate function stand-in are let in. Keeps every message it sent in memory.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import standin.OutsideHttp.Companion.json
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class OutsideHub : AutoCloseable {

    /** A sent hub invocation: to whom, the client method, and its arguments as JSON. */
    data class Sent(val usuarioId: String, val target: String, val arguments: String)

    inner class Connection(val connectionId: String, val usuarioId: String, private val socket: Socket) {
        private val output: OutputStream = socket.getOutputStream()

        /** Sends one SignalR record (JSON followed by the record separator) as a text frame. */
        fun send(record: String) = frame(OP_TEXT, (record + RS).toByteArray(Charsets.UTF_8))

        fun frame(opcode: Int, payload: ByteArray) = synchronized(output) {
            output.write(0x80 or opcode)
            when {
                payload.size < 126 -> output.write(payload.size)
                payload.size < 65536 -> {
                    output.write(126)
                    output.write(payload.size shr 8)
                    output.write(payload.size and 0xff)
                }
                else -> {
                    output.write(127)
                    for (shift in 56 downTo 0 step 8) output.write(((payload.size.toLong() shr shift) and 0xff).toInt())
                }
            }
            output.write(payload)
            output.flush()
        }

        fun close() {
            connections.remove(this)
            socket.close()
        }
    }

    /** Access token -> user id, from each negotiation of the function stand-in. */
    private val tokens: MutableMap<String, String> = ConcurrentHashMap()

    /** Connection token -> (connection id, user id) between the hub's negotiate and the WebSocket. */
    private val negotiated: MutableMap<String, Pair<String, String>> = ConcurrentHashMap()

    /** Open connections whose handshake is done. */
    val connections: MutableList<Connection> = CopyOnWriteArrayList()

    /** Every invocation sent to a connection, oldest first. */
    val sent: MutableList<Sent> = CopyOnWriteArrayList()

    private val server = OutsideHttp(
        ServerSocket(0, 50, InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))), "standin hub", ::handle
    )

    /** The hub's url, as the negotiate function hands it out. */
    val url: String = "http://localhost:${server.port}/hub"

    private val keepAlive = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "standin hub keep-alive").apply { isDaemon = true }
    }.apply {
        // as a SignalR server does, a ping every 15 s keeps the client's 30 s server timeout away
        scheduleAtFixedRate({ connections.forEach { runCatching { it.send(PING) } } }, 15, 15, TimeUnit.SECONDS)
    }

    /** Lets [accessToken] in, for the user it was negotiated for. */
    fun allow(accessToken: String, usuarioId: String) {
        tokens[accessToken] = usuarioId
    }

    /** Sends `integracao` with [integracao] (turned into JSON by Gson) to the user's connections; answers how many got it. */
    fun integrar(usuarioId: String, integracao: Any): Int = send(usuarioId, "integracao", integracao)

    /** Sends a hub invocation of [target] with [arguments] to the user's open connections; answers how many got it. */
    fun send(usuarioId: String, target: String, vararg arguments: Any?): Int {
        val args = JsonArray().apply { arguments.forEach { add(gson.toJsonTree(it)) } }
        val message = JsonObject().apply {
            addProperty("type", 1)
            addProperty("target", target)
            add("arguments", args)
        }.toString()
        var count = 0
        for (connection in connections.filter { it.usuarioId == usuarioId }) {
            try {
                connection.send(message)
                sent.add(Sent(usuarioId, target, args.toString()))
                count++
            } catch (e: Exception) {
                connection.close()
            }
        }
        return count
    }

    /** Waits until the user has an open connection; answers whether one came within [timeoutMillis]. */
    fun awaitConnection(usuarioId: String, timeoutMillis: Long): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (connections.none { it.usuarioId == usuarioId }) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
        return true
    }

    override fun close() {
        keepAlive.shutdownNow()
        server.close()
        connections.forEach { it.close() }
    }

    private fun handle(exchange: OutsideHttp.Exchange): OutsideHttp.Response? {
        val request = exchange.request
        val usuarioId = bearer(request)?.let { tokens[it] }
            ?: return json(401, """{"error":"Missing or unknown access token"}""")
        return when {
            request.path == "/hub/negotiate" && request.method == "POST" -> negotiate(request, usuarioId)
            request.path == "/hub" && request.method == "GET" &&
                request.header("upgrade").equals("websocket", ignoreCase = true) -> upgrade(exchange, usuarioId)
            else -> json(404, """{"error":"Not found"}""")
        }
    }

    private fun bearer(request: OutsideHttp.Request): String? =
        request.header("authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
            ?: request.query["access_token"]

    private fun negotiate(request: OutsideHttp.Request, usuarioId: String): OutsideHttp.Response {
        val version = request.query["negotiateVersion"]?.toIntOrNull() ?: 0
        val connectionId = UUID.randomUUID().toString()
        val connectionToken = if (version >= 1) UUID.randomUUID().toString() else connectionId
        negotiated[connectionToken] = connectionId to usuarioId
        val transport = JsonObject().apply {
            addProperty("transport", "WebSockets")
            add("transferFormats", JsonArray().apply { add("Text"); add("Binary") })
        }
        return json(200, JsonObject().apply {
            addProperty("negotiateVersion", minOf(version, 1))
            addProperty("connectionId", connectionId)
            if (version >= 1) addProperty("connectionToken", connectionToken)
            add("availableTransports", JsonArray().apply { add(transport) })
        }.toString())
    }

    private fun upgrade(exchange: OutsideHttp.Exchange, usuarioId: String): OutsideHttp.Response? {
        val request = exchange.request
        val (connectionId, negotiatedFor) = negotiated.remove(request.query["id"] ?: "")
            ?: return json(404, """{"error":"No connection with this id"}""")
        val key = request.header("sec-websocket-key") ?: return json(400, """{"error":"No Sec-WebSocket-Key"}""")
        if (negotiatedFor != usuarioId) return json(401, """{"error":"The token is not this connection's"}""")
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + WEBSOCKET_GUID).toByteArray(Charsets.ISO_8859_1))
        )
        exchange.output.write(
            ("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
                "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray(Charsets.ISO_8859_1)
        )
        exchange.output.flush()
        val connection = Connection(connectionId, usuarioId, exchange.socket)
        try {
            talk(connection, exchange.input)
        } catch (e: Exception) {
            // the client went away
        } finally {
            connection.close()
        }
        return null
    }

    /** Reads the client's frames until it closes: the handshake first, then pings and close messages. */
    private fun talk(connection: Connection, input: InputStream) {
        var handshakeDone = false
        val message = ByteArrayOutputStream()
        while (true) {
            val first = input.read()
            if (first == -1) return
            val opcode = first and 0x0f
            val payload = readPayload(input)
            when (opcode) {
                OP_CLOSE -> {
                    connection.frame(OP_CLOSE, payload.take(2).toByteArray())
                    return
                }
                OP_PING -> connection.frame(OP_PONG, payload)
                OP_PONG -> Unit
                else -> message.write(payload)
            }
            if (opcode >= 0x8 || first and 0x80 == 0) continue
            val records = message.toString(Charsets.UTF_8.name()).split(RS).filter { it.isNotEmpty() }
            message.reset()
            for (record in records) {
                val json = gson.fromJson(record, JsonElement::class.java).asJsonObject
                if (!handshakeDone) {
                    val protocol = json.get("protocol")?.asString
                    if (protocol != "json") {
                        connection.send("""{"error":"Requested protocol '$protocol' is not available."}""")
                        return
                    }
                    connection.send("{}")
                    handshakeDone = true
                    connections.add(connection)
                } else if (json.get("type")?.asInt == TYPE_CLOSE) {
                    return
                }
            }
        }
    }

    /** The payload of the frame whose first byte was read, unmasked. */
    private fun readPayload(input: InputStream): ByteArray {
        val second = input.read()
        val masked = second and 0x80 != 0
        var length = (second and 0x7f).toLong()
        if (length >= 126) {
            // 126: a 2-byte length follows; 127: an 8-byte one
            length = OutsideHttp.readExactly(input, if (length == 126L) 2 else 8).fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xff) }
        }
        val mask = if (masked) OutsideHttp.readExactly(input, 4) else null
        val payload = OutsideHttp.readExactly(input, length.toInt())
        if (mask != null) for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
        return payload
    }

    companion object {
        private const val RS = "\u001e"
        private const val PING = """{"type":6}"""
        private const val TYPE_CLOSE = 7
        private const val OP_TEXT = 0x1
        private const val OP_CLOSE = 0x8
        private const val OP_PING = 0x9
        private const val OP_PONG = 0xA
        private const val WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
        private val gson = Gson()
    }
}
