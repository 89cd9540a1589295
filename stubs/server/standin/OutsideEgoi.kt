/**
 * Stand-in for E-goi's marketing API (api.egoiapp.com) and its e-commerce event collector
 * (egoimmerce.e-goi.com): creates and updates list contacts under new ids, and keeps every
 * contact, cart, order and collected event in memory for tests to read.
 */
package standin

import com.google.gson.JsonObject
import standin.OutsideHttp.Companion.badRequest
import standin.OutsideHttp.Companion.json
import standin.OutsideHttp.Companion.merge
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class OutsideEgoi {

    /** Contacts by contact_id: the body they were created with, every later update merged in. */
    val contacts: MutableMap<String, JsonObject> = ConcurrentHashMap()
    val carts: MutableList<JsonObject> = CopyOnWriteArrayList()
    val orders: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** The query parameters of each collected event (idgoal, clientid, subscriber, ...). */
    val events: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    private val contactPath = Regex("/lists/[^/]+/contacts(?:/([^/]*))?/?")

    /** api.egoiapp.com */
    fun api(request: OutsideHttp.Request): OutsideHttp.Response {
        val contact = contactPath.matchEntire(request.path)
        val body = request.jsonObject
        return when {
            contact == null && request.path != "/carts" && request.path != "/orders" -> notFound()
            body == null -> badRequest()
            contact != null && contact.groupValues[1].isEmpty() && request.method == "POST" -> createContact(body)
            contact != null && contact.groupValues[1].isNotEmpty() && request.method in listOf("PATCH", "PUT") ->
                updateContact(contact.groupValues[1], body)
            request.path == "/carts" && request.method == "POST" -> {
                carts.add(body)
                json(202, """{"result":"ok"}""")
            }
            request.path == "/orders" && request.method == "POST" -> {
                orders.add(body)
                json(202, """{"result":"ok"}""")
            }
            else -> json(405, """{"title":"Method Not Allowed","status":405}""")
        }
    }

    /** egoimmerce.e-goi.com */
    fun collect(request: OutsideHttp.Request): OutsideHttp.Response {
        if (request.path != "/collect") return notFound()
        events.add(request.query)
        return OutsideHttp.Response(204, null, ByteArray(0))
    }

    private fun createContact(body: JsonObject): OutsideHttp.Response {
        var id: String
        do {
            id = UUID.randomUUID().toString().replace("-", "").take(10)
        } while (contacts.putIfAbsent(id, body) != null)
        return json(201, answer(id))
    }

    private fun updateContact(id: String, body: JsonObject): OutsideHttp.Response {
        val contact = contacts[id] ?: return notFound()
        synchronized(contact) { merge(contact, body) }
        return json(200, answer(id))
    }

    private fun answer(id: String) = JsonObject().apply { addProperty("contact_id", id) }.toString()

    private fun notFound() = json(404, """{"title":"Not Found","status":404}""")
}
