/**
 * Stand-in for the OneSignal push SDK (not served in the versions this build can use): keeps the
 * log level, the app id and context it is initialised with, the external id logged in and each
 * permission request, in memory; the permission answer is whether the app's notifications are
 * enabled on the device. No network.
 */
package com.onesignal

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.onesignal.debug.LogLevel
import java.util.concurrent.CopyOnWriteArrayList

object OneSignal {

    /** The app id given to the last initWithContext call. */
    var appId: String? = null
        private set
    var context: Context? = null
        private set

    /** The external id given to the last login call. */
    var loggedInId: String? = null
        private set

    fun initWithContext(context: Context, appId: String) {
        this.context = context.applicationContext ?: context
        this.appId = appId
    }

    fun login(externalId: String) {
        loggedInId = externalId
    }

    object Debug {
        var logLevel: LogLevel = LogLevel.WARN
    }

    object Notifications {
        /** The fallbackToSettings value of each requestPermission call, oldest first. */
        val permissionRequests: MutableList<Boolean> = CopyOnWriteArrayList()

        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean {
            permissionRequests.add(fallbackToSettings)
            val appContext = OneSignal.context ?: return false
            return NotificationManagerCompat.from(appContext).areNotificationsEnabled()
        }
    }
}
