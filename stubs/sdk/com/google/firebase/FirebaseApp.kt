/**
 * Stand-in for the Firebase core SDK (not served on Maven Central): initializeApp keeps the
 * application context it is given, which the other Firebase stand-ins read.
 */
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        /** The app made by the last initializeApp call; null until then. */
        @JvmStatic
        var defaultApp: FirebaseApp? = null
            private set

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            defaultApp = FirebaseApp(context.applicationContext ?: context)
            return defaultApp
        }
    }
}
