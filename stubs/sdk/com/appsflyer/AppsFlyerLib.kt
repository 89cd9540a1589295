/**
 * Stand-in for the AppsFlyer SDK (not served in the versions this build can use): keeps the dev key,
 * the conversion listener, whether start ran, and every event it is given, in memory.
 */
package com.appsflyer

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

class AppsFlyerLib private constructor() {

    data class LoggedEvent(val name: String, val values: Map<String, Any?>)

    var devKey: String? = null
        private set
    var conversionListener: AppsFlyerConversionListener? = null
        private set
    var started = false
        private set

    /** Every logged event, oldest first. */
    val events: MutableList<LoggedEvent> = CopyOnWriteArrayList()

    fun init(key: String, conversionDataListener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        devKey = key
        conversionListener = conversionDataListener
        return this
    }

    fun start(context: Context) {
        started = true
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any?>?) {
        events.add(LoggedEvent(eventName, HashMap(eventValues ?: emptyMap())))
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
