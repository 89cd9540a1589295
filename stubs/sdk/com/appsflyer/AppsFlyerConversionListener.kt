/**
 * Stand-in for the AppsFlyer SDK's conversion listener interface (not served in the versions this
 * build can use): the four callbacks the app implements.
 */
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(data: MutableMap<String, Any>?)

    fun onConversionDataFail(error: String?)

    fun onAppOpenAttribution(data: MutableMap<String, String>?)

    fun onAttributionFailure(error: String?)
}
