/*
 * Sets up the process-wide Application: multidex is enabled before startup, then onCreate
 * configures image picking, OneSignal push, attribution SDKs and Firebase messaging. OneSignal
 * logs in with either the device ANDROID_ID or the saved user's email, and SharedLocalBD stores
 * that same id. SharedLocalBD also stores the FCM token once it arrives asynchronously. A delayed
 * handler asks for notification permission ten seconds after launch. The companion exposes the
 * running instance, which is set only partway through onCreate.
 */
package ralvirix.voceqpad.com.br.ralvirix.application

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.os.Handler
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.egoiapp.egoipushlibrary.EgoiPushLibrary
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.kochava.tracker.Tracker
import com.logrocket.core.SDK
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pl.aprilapps.easyphotopicker.EasyImage
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class VoceQPadApplication : Application() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load once
     * the SDK setup below starts.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        EasyImage.configuration(this)

        OneSignal.Debug.logLevel = LogLevel.VERBOSE

        OneSignal.initWithContext(this, "YOUR_ONESIGNAL_APP_ID")

        // Ask for notification permission after 10s
        Handler().postDelayed({
            // requestPermission is a suspend function, so it needs a coroutine; the 10000 ms delay
            // comes from the handler posting to the main looper that onCreate runs on.
            CoroutineScope(Dispatchers.IO).launch {
                OneSignal.Notifications.requestPermission(false)
            }
        }, 10000)

        // LaGuapa's value is 37, so this comparison is false and the else branch runs: OneSignal
        // logs in with the saved user's email, and with no saved user there is no login and no id
        // is stored.
        if("37" != AppEnum.LaGuapa.value.toString()){
            val id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            OneSignal.login(id)
            SharedLocalBD.setIdOneSignalUsuario(this, id)
        } else{
            val user = AutenticacaoHelper
                .obterUsuario(baseContext)

            if (user != null) {
                // A null email becomes an empty string, used both as the OneSignal external id and
                // as the stored id.
                OneSignal.login(user.email ?: "")
                SharedLocalBD.setIdOneSignalUsuario(this, user.email ?: "")
            }
        }

        if ("YOUR_APPSFLYER_DEV_KEY".isNotEmpty()){
            initAppsFlyer()
        }

        if("".isNotEmpty()){
            initKochava()
        }

        // The companion getter throws until this assignment runs, so nothing earlier in onCreate
        // may use instance.
        appInstance = this

        // Initialize Firebase
        FirebaseApp.initializeApp(this)

        // The token arrives asynchronously after onCreate returns; on failure only a warning is
        // logged and the previously stored token stays in place.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(ContentValues.TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            SharedLocalBD.setFirebaseToken(this.applicationContext, token)
        }

        if("".isNotEmpty()){
            EgoiPushLibrary
                .getInstance(applicationContext)
                .config(this, "", "", "", true,
                {
                },
                {
                })
        }

        if ("".isNotEmpty()){
            SDK.init(this, this, configuration = {
                it.setAppID("")
            })
        }

        if("37" == AppEnum.PizzaSupreme.value.toString()){
            Adjust.onCreate(
                AdjustConfig(
                    this,
                    "YOUR_ADJUST_APP_TOKEN",
                    AdjustConfig.ENVIRONMENT_PRODUCTION
                )
            )
        }
    }

    private fun initKochava() {
        Tracker.getInstance().startWithAppGuid(applicationContext, "")
    }

    /**
     * init registers the key and listener and must come before start, which begins AppsFlyer
     * tracking.
     */
    private fun initAppsFlyer() {
        val conversionDataListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
            }

            override fun onConversionDataFail(error: String?) {
            }

            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
            }

            override fun onAttributionFailure(error: String?) {
            }
        }

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, applicationContext)
        AppsFlyerLib.getInstance().start(this)
    }

    companion object {
        private var appInstance: VoceQPadApplication? = null

        /**
         * Throws IllegalStateException while appInstance is null, that is before onCreate reaches
         * its assignment or when this class is not the registered Application.
         */
        val instance: VoceQPadApplication
            get() {
                if (appInstance == null) {
                    throw IllegalStateException("Configure a classe de Application no AndroidManifest.xml")
                }
                return appInstance!!
            }
    }
}
