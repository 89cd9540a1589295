/**
 * Stand-in for the Kochava tracker SDK's event builder: each setter keeps its value under the
 * event's data, and send() hands the event to the Tracker stand-in, which keeps it.
 */
package com.kochava.tracker.events

import com.kochava.tracker.Tracker

class Event private constructor(val eventName: String) {

    val data: MutableMap<String, Any> = LinkedHashMap()

    fun setContentId(contentId: String): Event = put("content_id", contentId)

    fun setCurrency(currency: String): Event = put("currency", currency)

    fun setName(name: String): Event = put("name", name)

    fun setPrice(price: Double): Event = put("price", price)

    fun setQuantity(quantity: Double): Event = put("quantity", quantity)

    fun setCustomStringValue(key: String, value: String): Event = put(key, value)

    fun send() {
        Tracker.getInstance().events.add(this)
    }

    private fun put(key: String, value: Any): Event {
        data[key] = value
        return this
    }

    companion object {
        @JvmStatic
        fun buildWithEventName(eventName: String): Event = Event(eventName)

        @JvmStatic
        fun buildWithEventType(eventType: EventType): Event = Event(eventType.eventName)
    }
}
