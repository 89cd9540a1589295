/** Stand-in for the Adjust SDK's configuration (not served in the versions this build can use): keeps what it is built with. */
package com.adjust.sdk

import android.content.Context

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {

    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
