/**
 * Stand-in for the outside servers the app calls by name: one in-process HTTPS server on
 * 127.0.0.1:443 (system property standin.port to change) that routes by the Host header to the
 * E-goi, HubSpot, ipify and Azure Functions stand-ins, plus the local SignalR hub stand-in. Its
 * certificate is the throwaway key store at system properties standin.keystore / standin.password;
 * the test JVM resolves the names through stubs/server/hosts and trusts that key store.
 *
 * Call start() before a test (it is cheap when already running); what each stand-in was given is
 * in egoi, hubSpot, ipLookups, functions and hub.
 */
package standin

import standin.OutsideHttp.Companion.json
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object OutsideServers {

    /** api.egoiapp.com and egoimmerce.e-goi.com */
    val egoi = OutsideEgoi()

    /** api.hubapi.com */
    val hubSpot = OutsideHubSpot()

    /** The caller addresses api.ipify.org answered with, oldest first. */
    val ipLookups: MutableList<String> = CopyOnWriteArrayList()

    private val hubLazy = lazy { OutsideHub() }

    /** The SignalR hub the negotiate function hands out. */
    val hub by hubLazy

    /** functions.example */
    val functions by lazy { OutsideFunctions(hub) }

    /**
     * The running server is kept in the system properties, which every class loader of the JVM
     * shares: a test sandbox with its own copy of this object closes the other copy's server and
     * binds the port itself, so that requests reach the stores that its tests read.
     */
    private const val RUNNING = "standin.outside.server"
    private var https: OutsideHttp? = null

    init {
        Runtime.getRuntime().addShutdownHook(Thread {
            https?.close()
            if (hubLazy.isInitialized()) hub.close()
        })
    }

    fun start(): OutsideServers = synchronized(System.getProperties()) {
        val properties = System.getProperties()
        val running = properties[RUNNING]
        if (https == null || running !== https) {
            (running as? AutoCloseable)?.close()
            https = OutsideHttp(serverSocket(), "standin https", ::route).also { properties[RUNNING] = it }
        }
        this
    }

    private fun route(exchange: OutsideHttp.Exchange): OutsideHttp.Response {
        val request = exchange.request
        return when (request.host) {
            "api.egoiapp.com" -> egoi.api(request)
            "egoimmerce.e-goi.com" -> egoi.collect(request)
            "api.hubapi.com" -> hubSpot.api(request)
            "api.ipify.org" -> ipify(request)
            "functions.example" -> functions.api(request)
            else -> json(404, """{"error":"No stand-in for host '${request.host}'"}""")
        }
    }

    /** api.ipify.org: the caller's public address, as plain text. */
    private fun ipify(request: OutsideHttp.Request): OutsideHttp.Response {
        if (request.path != "/") return json(404, """{"error":"Not found"}""")
        ipLookups.add(request.remoteAddress)
        return OutsideHttp.Response(200, "text/plain", request.remoteAddress)
    }

    private fun serverSocket(): ServerSocket {
        val password = System.getProperty("standin.password").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12", "SUN")
        FileInputStream(System.getProperty("standin.keystore")).use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keyStore, password) }
        // The JVM's preferred TLS provider: Conscrypt under Robolectric, where SunJSSE's own
        // SSLContext cannot initialise.
        val context = SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
        return context.serverSocketFactory.createServerSocket().apply {
            reuseAddress = true
            bind(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), Integer.getInteger("standin.port", 443)), 50)
        }
    }
}
