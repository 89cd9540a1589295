/**
 * Stand-in plumbing for the outside servers: a small HTTP/1.1 server on a given (plain or TLS)
 * server socket, one thread per connection, one request per connection. It hands each request to
 * its handler as the client sent it (the raw target too, so `//carts` still arrives), and lets a
 * handler keep the socket for a WebSocket.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.URLDecoder

class OutsideHttp(
    private val serverSocket: ServerSocket,
    name: String,
    private val handler: (Exchange) -> Response?
) : AutoCloseable {

    class Request(
        val method: String,
        /** The request target as sent, path and query. */
        val target: String,
        /** Header names in lower case. */
        val headers: Map<String, String>,
        val body: ByteArray,
        val remoteAddress: String
    ) {
        /** The target's path with repeated slashes joined: `//carts` is `/carts`. */
        val path: String = target.substringBefore('?').replace(Regex("/+"), "/")

        val query: Map<String, String> = target.substringAfter('?', "").split('&')
            .filter { it.isNotEmpty() }
            .associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to
                    URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }

        /** The Host header without its port. */
        val host: String = (headers["host"] ?: "").substringBefore(':').lowercase()

        val text: String get() = String(body, Charsets.UTF_8)

        fun header(name: String): String? = headers[name.lowercase()]

        /** The body as a JSON object; null when it is not one. */
        val jsonObject: JsonObject?
            get() = try {
                Gson().fromJson(text, JsonElement::class.java)?.takeIf { it.isJsonObject }?.asJsonObject
            } catch (e: Exception) {
                null
            }
    }

    class Response(val status: Int, val contentType: String?, val body: ByteArray) {
        constructor(status: Int, contentType: String, text: String) :
            this(status, contentType, text.toByteArray(Charsets.UTF_8))
    }

    /** A request with its connection; a handler that keeps the socket answers null. */
    class Exchange(val request: Request, val socket: Socket, val input: InputStream, val output: OutputStream)

    val port: Int get() = serverSocket.localPort

    private val acceptor = Thread({
        while (!serverSocket.isClosed) {
            val socket = try {
                serverSocket.accept()
            } catch (e: SocketException) {
                break
            }
            Thread({ serve(socket) }, "$name connection").apply { isDaemon = true }.start()
        }
    }, "$name acceptor").apply { isDaemon = true }

    init {
        acceptor.start()
    }

    override fun close() {
        serverSocket.close()
    }

    private fun serve(socket: Socket) {
        var kept = false
        try {
            val input = BufferedInputStream(socket.getInputStream())
            val output = socket.getOutputStream()
            val request = readRequest(input, socket) ?: return
            val response = handler(Exchange(request, socket, input, output))
            if (response == null) {
                kept = true
            } else {
                write(output, response)
            }
        } catch (e: Exception) {
            // the client went away or spoke no HTTP: nothing to answer
        } finally {
            if (!kept) socket.close()
        }
    }

    private fun readRequest(input: InputStream, socket: Socket): Request? {
        val requestLine = readLine(input) ?: return null
        val parts = requestLine.split(' ')
        if (parts.size < 3) return null
        val headers = HashMap<String, String>()
        while (true) {
            val line = readLine(input) ?: return null
            if (line.isEmpty()) break
            headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':', "").trim()
        }
        val body = when {
            headers["transfer-encoding"]?.contains("chunked", ignoreCase = true) == true -> readChunked(input)
            headers["content-length"] != null -> readExactly(input, headers["content-length"]!!.toInt())
            else -> ByteArray(0)
        }
        // HttpURLConnection cannot send PATCH: Fuel sends it as POST with this header
        val method = headers["x-http-method-override"]?.takeIf { parts[0] == "POST" }?.uppercase() ?: parts[0]
        return Request(method, parts[1], headers, body, socket.inetAddress.hostAddress)
    }

    private fun readChunked(input: InputStream): ByteArray {
        val body = ByteArrayOutputStream()
        while (true) {
            val size = (readLine(input) ?: break).substringBefore(';').trim().toInt(16)
            if (size == 0) {
                // trailers, up to the empty line
                while (!readLine(input).isNullOrEmpty()) Unit
                break
            }
            body.write(readExactly(input, size))
            readLine(input)
        }
        return body.toByteArray()
    }

    companion object {
        private val reasons = mapOf(
            101 to "Switching Protocols", 200 to "OK", 201 to "Created", 202 to "Accepted",
            204 to "No Content", 400 to "Bad Request", 401 to "Unauthorized", 404 to "Not Found",
            405 to "Method Not Allowed"
        )

        fun json(status: Int, body: String) = Response(status, "application/json; charset=utf-8", body)

        fun badRequest() = json(400, """{"status":400,"message":"The body is not a JSON object"}""")

        /** Puts each field of [from] into [into]; objects present in both are merged field by field. */
        fun merge(into: JsonObject, from: JsonObject) {
            for ((key, value) in from.entrySet()) {
                val old = into.get(key)
                if (old != null && old.isJsonObject && value.isJsonObject) merge(old.asJsonObject, value.asJsonObject)
                else into.add(key, value)
            }
        }

        fun write(output: OutputStream, response: Response) {
            val head = StringBuilder("HTTP/1.1 ${response.status} ${reasons[response.status] ?: "Status"}\r\n")
            if (response.contentType != null) head.append("Content-Type: ${response.contentType}\r\n")
            if (response.status != 204) head.append("Content-Length: ${response.body.size}\r\n")
            head.append("Connection: close\r\n\r\n")
            output.write(head.toString().toByteArray(Charsets.ISO_8859_1))
            if (response.status != 204) output.write(response.body)
            output.flush()
        }

        /** One CRLF-ended line in ISO-8859-1, without its end; null at the end of the stream. */
        fun readLine(input: InputStream): String? {
            val line = ByteArrayOutputStream()
            while (true) {
                val b = input.read()
                if (b == -1) return if (line.size() == 0) null else line.toString(Charsets.ISO_8859_1.name())
                if (b == '\n'.code) break
                if (b != '\r'.code) line.write(b)
            }
            return line.toString(Charsets.ISO_8859_1.name())
        }

        fun readExactly(input: InputStream, size: Int): ByteArray {
            val bytes = ByteArray(size)
            var read = 0
            while (read < size) {
                val n = input.read(bytes, read, size - read)
                if (n == -1) throw SocketException("stream ended after $read of $size bytes")
                read += n
            }
            return bytes
        }
    }
}
