/** Stand-in for the Adjust SDK (not served in the versions this build can use): keeps the config it is started with, in memory. */
package com.adjust.sdk

object Adjust {

    /** The config given to the last onCreate call. */
    @JvmStatic
    var config: AdjustConfig? = null
        private set

    @JvmStatic
    fun onCreate(adjustConfig: AdjustConfig) {
        config = adjustConfig
    }
}
