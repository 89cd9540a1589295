/**
 * Stand-in for the Kochava tracker SDK (not served in the versions this build can use): keeps the
 * app GUID it is started with and every event sent through it, in memory.
 */
package com.kochava.tracker

import android.content.Context
import com.kochava.tracker.events.Event
import java.util.concurrent.CopyOnWriteArrayList

class Tracker private constructor() {

    var appGuid: String? = null
        private set

    /** Every sent event, oldest first. */
    val events: MutableList<Event> = CopyOnWriteArrayList()

    fun startWithAppGuid(context: Context, appGuid: String) {
        this.appGuid = appGuid
    }

    companion object {
        private val instance = Tracker()

        @JvmStatic
        fun getInstance(): Tracker = instance
    }
}
