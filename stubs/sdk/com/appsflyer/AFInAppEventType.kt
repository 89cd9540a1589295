/** Stand-in for the AppsFlyer SDK's in-app event names the app uses, with the SDK's values. */
package com.appsflyer

object AFInAppEventType {
    const val ADD_TO_CART = "af_add_to_cart"
    const val COMPLETE_REGISTRATION = "af_complete_registration"
    const val PURCHASE = "af_purchase"
}
