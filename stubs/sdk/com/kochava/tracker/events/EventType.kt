/** Stand-in for the Kochava tracker SDK's standard event types the app uses, with their names. */
package com.kochava.tracker.events

enum class EventType(val eventName: String) {
    ADD_TO_CART("Add to Cart"),
    PURCHASE("Purchase"),
    REGISTRATION_COMPLETE("Registration Complete"),
    VIEW("View")
}
