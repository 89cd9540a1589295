/**
 * Stand-in for HubSpot's CRM API (api.hubapi.com): creates and updates contacts and creates deals
 * under new numeric ids, associates notes with existing contacts, and keeps them all in memory for
 * tests to read.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import standin.OutsideHttp.Companion.badRequest
import standin.OutsideHttp.Companion.json
import standin.OutsideHttp.Companion.merge
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Routes each request by path and method to contact creation or update, deal creation, or a
 * default association from an existing contact, with ids taken from one counter that contacts and
 * deals share. Unlike HubSpot, which rejects calls without a valid token, this stub never reads
 * the Authorization header.
 */
class OutsideHubSpot {

    data class Association(val contactId: String, val toObjectType: String, val toObjectId: String)

    /** Contacts' properties by id, every update merged in. */
    val contacts: MutableMap<String, JsonObject> = ConcurrentHashMap()

    /** Deals' properties by id. */
    val deals: MutableMap<String, JsonObject> = ConcurrentHashMap()

    /** Default associations made from a contact, oldest first. */
    val associations: MutableList<Association> = CopyOnWriteArrayList()

    private val nextId = AtomicLong(1001)
    private val contactPath = Regex("/crm/v3/objects/contacts(?:/([^/]*))?/?")
    private val associationPath =
        Regex("/crm/v4/objects/(?i:contacts?)/([^/]+)/associations/default/([^/]+)/([^/]+)/?")

    fun api(request: OutsideHttp.Request): OutsideHttp.Response {
        val contact = contactPath.matchEntire(request.path)
        val association = associationPath.matchEntire(request.path)
        return when {
            association != null && request.method in listOf("PUT", "POST") -> associate(association.groupValues)
            contact != null && contact.groupValues[1].isEmpty() && request.method == "POST" ->
                create(contacts, request)
            contact != null && contact.groupValues[1].isNotEmpty() && request.method in listOf("PATCH", "PUT") ->
                update(contact.groupValues[1], request)
            request.path.trimEnd('/') == "/crm/v3/objects/deals" && request.method == "POST" -> create(deals, request)
            contact != null || association != null -> json(405, """{"status":"error","message":"Method not allowed"}""")
            else -> notFound()
        }
    }

    private fun create(objects: MutableMap<String, JsonObject>, request: OutsideHttp.Request): OutsideHttp.Response {
        // Properties are stored as sent, with no check of their names, unlike HubSpot, which
        // rejects a property it does not know.
        val properties = request.jsonObject?.getAsJsonObject("properties") ?: return badRequest()
        val id = nextId.getAndIncrement().toString()
        objects[id] = properties
        val now = Instant.now().toString()
        return json(201, asObject(id, properties).apply {
            addProperty("createdAt", now)
            addProperty("updatedAt", now)
        }.toString())
    }

    private fun update(id: String, request: OutsideHttp.Request): OutsideHttp.Response {
        val properties = request.jsonObject?.getAsJsonObject("properties") ?: return badRequest()
        val contact = contacts[id] ?: return notFound()
        synchronized(contact) { merge(contact, properties) }
        return json(200, asObject(id, contact).apply { addProperty("updatedAt", Instant.now().toString()) }.toString())
    }

    private fun associate(path: List<String>): OutsideHttp.Response {
        val (_, contactId, toObjectType, toObjectId) = path
        if (!contacts.containsKey(contactId)) return notFound()
        associations.add(Association(contactId, toObjectType, toObjectId))
        val result = JsonObject().apply {
            addProperty("fromObjectId", contactId)
            addProperty("toObjectId", toObjectId)
        }
        return json(200, JsonObject().apply {
            addProperty("status", "COMPLETE")
            add("results", JsonArray().apply { add(result) })
        }.toString())
    }

    private fun asObject(id: String, properties: JsonObject) = JsonObject().apply {
        addProperty("id", id)
        add("properties", properties)
        addProperty("archived", false)
    }

    private fun notFound() = json(404, """{"status":"error","message":"Object not found","category":"OBJECT_NOT_FOUND"}""")
}
