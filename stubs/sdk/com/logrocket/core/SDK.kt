/**
 * Stand-in for the LogRocket session SDK (not served in the versions this build can use): keeps
 * the application it is initialised with and the options its configuration block sets, in memory.
 * Records no sessions and does no network.
 */
package com.logrocket.core

import android.app.Application
import android.content.Context

object SDK {

    class Options {
        var appId: String? = null
            private set

        fun setAppID(appID: String) {
            appId = appID
        }
    }

    var application: Application? = null
        private set

    /** The options set by the last init's configuration block. */
    var options: Options? = null
        private set

    @JvmStatic
    fun init(application: Application, context: Context, configuration: (Options) -> Unit) {
        this.application = application
        options = Options().also(configuration)
    }
}
