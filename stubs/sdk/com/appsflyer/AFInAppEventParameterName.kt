/**
 * Stand-in for the AppsFlyer SDK's in-app event parameter names the app uses, with the SDK's
 * values (REGSITRATION_METHOD is spelt as the SDK spells it).
 */
package com.appsflyer

object AFInAppEventParameterName {
    const val CONTENT_ID = "af_content_id"
    const val CONTENT_TYPE = "af_content_type"
    const val CURRENCY = "af_currency"
    const val PRICE = "af_price"
    const val QUANTITY = "af_quantity"
    const val REGSITRATION_METHOD = "af_registration_method"
    const val REVENUE = "af_revenue"
}
