/**
 * Stand-in for the Azure Functions app (functions.example) whose `negotiate/integracao` function
 * hands a SignalR client its hub url and an access token: the url is the local hub stand-in's,
 * the token is new for each call and lets the caller's user (header x-ms-client-principal-id)
 * into that hub. Keeps every negotiation in memory.
 */
package standin

import com.google.gson.JsonObject
import standin.OutsideHttp.Companion.json
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class OutsideFunctions(private val hub: OutsideHub) {

    data class Negotiation(val usuarioId: String, val accessToken: String)

    val negotiations: MutableList<Negotiation> = CopyOnWriteArrayList()

    fun api(request: OutsideHttp.Request): OutsideHttp.Response {
        if (request.path.trimEnd('/') != "/api/negotiate/integracao") return json(404, """{"error":"Not found"}""")
        if (request.method != "POST") return json(405, """{"error":"Method not allowed"}""")
        val usuarioId = request.header("x-ms-client-principal-id") ?: ""
        val accessToken = UUID.randomUUID().toString()
        hub.allow(accessToken, usuarioId)
        negotiations.add(Negotiation(usuarioId, accessToken))
        return json(200, JsonObject().apply {
            addProperty("url", hub.url)
            addProperty("accessToken", accessToken)
        }.toString())
    }
}
