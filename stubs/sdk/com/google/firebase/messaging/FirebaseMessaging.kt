/**
 * Stand-in for the Firebase Cloud Messaging SDK (not served on Maven Central): the registration
 * token is a random UUID made once per install and kept in this stand-in's own SharedPreferences
 * (those of the context given to FirebaseApp.initializeApp); no network.
 */
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor() {

    /** The install's token, made and stored on first use. */
    val token: Task<String>
        get() {
            val app = FirebaseApp.defaultApp
                ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")
            val prefs = app.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            var token = prefs.getString(KEY_TOKEN, null)
            if (token == null) {
                token = UUID.randomUUID().toString()
                prefs.edit().putString(KEY_TOKEN, token).apply()
            }
            return Tasks.forResult(token)
        }

    companion object {
        private const val PREFS = "standin_firebase_messaging"
        private const val KEY_TOKEN = "token"
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
