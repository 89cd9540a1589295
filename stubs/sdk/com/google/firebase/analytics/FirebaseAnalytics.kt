/**
 * Stand-in for the Firebase Analytics SDK (not served on Maven Central): keeps the user id and the
 * events it is given in memory, in the order they arrive.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {

    fun setUserId(id: String?) {
        userId = id
    }

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    object Param {
        const val CURRENCY = "currency"
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val METHOD = "method"
        const val PRICE = "price"
        const val QUANTITY = "quantity"
        const val TRANSACTION_ID = "transaction_id"
        const val VALUE = "value"
    }

    object Event {
        const val ADD_PAYMENT_INFO = "add_payment_info"
        const val ADD_TO_CART = "add_to_cart"
        const val PURCHASE = "purchase"
        const val VIEW_ITEM = "view_item"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        /** Every logged event as (name, params), oldest first. */
        val events: MutableList<Pair<String, Bundle?>> = CopyOnWriteArrayList()

        /** The last id given to setUserId. */
        var userId: String? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
