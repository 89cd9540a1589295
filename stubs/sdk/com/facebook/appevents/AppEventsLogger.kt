/**
 * Stand-in for the Facebook SDK's app-events logger (not served in the versions this build can
 * use): keeps every event it is given in memory, with its summed value and parameters.
 */
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class AppEventsLogger private constructor(val context: Context) {

    data class LoggedEvent(val name: String, val valueToSum: Double?, val params: Bundle?)

    fun logEvent(eventName: String) {
        events.add(LoggedEvent(eventName, null, null))
    }

    fun logEvent(eventName: String, parameters: Bundle?) {
        events.add(LoggedEvent(eventName, null, parameters))
    }

    fun logEvent(eventName: String, valueToSum: Double, parameters: Bundle?) {
        events.add(LoggedEvent(eventName, valueToSum, parameters))
    }

    companion object {
        /** Every logged event, from any logger, oldest first. */
        @JvmStatic
        val events: MutableList<LoggedEvent> = CopyOnWriteArrayList()

        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger(context)
    }
}
