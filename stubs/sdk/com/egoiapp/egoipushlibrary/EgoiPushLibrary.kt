/**
 * Stand-in for the E-goi push library (not served in the versions this build can use): keeps the
 * context it is got with and what config is given, in memory. No network.
 */
package com.egoiapp.egoipushlibrary

import android.content.Context

class EgoiPushLibrary private constructor() {

    var context: Context? = null
        private set
    var activityContext: Context? = null
        private set
    var appId: String? = null
        private set
    var apiKey: String? = null
        private set
    var activityName: String? = null
        private set
    var geoEnabled = false
        private set
    var dialogCallback: (() -> Unit)? = null
        private set
    var deepLinkCallback: (() -> Unit)? = null
        private set

    fun config(
        activityContext: Context,
        appId: String,
        apiKey: String,
        activityName: String,
        geoEnabled: Boolean,
        dialogCallback: (() -> Unit)?,
        deepLinkCallback: (() -> Unit)?
    ) {
        this.activityContext = activityContext
        this.appId = appId
        this.apiKey = apiKey
        this.activityName = activityName
        this.geoEnabled = geoEnabled
        this.dialogCallback = dialogCallback
        this.deepLinkCallback = deepLinkCallback
    }

    companion object {
        private val library = EgoiPushLibrary()

        @JvmStatic
        fun getInstance(context: Context): EgoiPushLibrary {
            library.context = context
            return library
        }
    }
}
