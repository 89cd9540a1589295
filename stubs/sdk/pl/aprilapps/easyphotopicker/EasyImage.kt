/**
 * Stand-in for the EasyImage photo picker library (not served in the versions this build can use):
 * configuration keeps the context it is given and returns a configuration bound to it.
 */
package pl.aprilapps.easyphotopicker

import android.content.Context

object EasyImage {

    class Configuration(val context: Context)

    /** The configuration made by the last configuration call. */
    var lastConfiguration: Configuration? = null
        private set

    @JvmStatic
    fun configuration(context: Context): Configuration {
        lastConfiguration = Configuration(context)
        return lastConfiguration!!
    }
}
