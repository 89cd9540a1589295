/*
 * Checks the Analytics helper against the in-memory event lists of Firebase Analytics, the
 * Facebook logger and AppsFlyer. Those lists outlive a single test, so each test instance clears
 * them and resets the package-level firebaseAnalytics when it is built; JUnit builds a new
 * instance for every test. One test gives consent on the home screen and checks each event's name
 * and values. The other checks that nothing is sent without consent and that setup runs once when
 * consent arrives.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.appcompat.app.AlertDialog
import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.context
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.servers
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.waitUntil
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val firebase = FirebaseAnalytics.events.apply { clear() }
    private val facebook = AppEventsLogger.events.apply { clear() }
    private val appsFlyer = AppsFlyerLib.getInstance().events.apply { clear() }

    init { servers(); firebaseAnalytics = null }

    /**
     * Returns the params of the last event with that name; throws if there is no such event or it
     * was logged without params.
     */
    private fun fb(nome: String) = facebook.last { it.name == nome }.params!!
    private fun fire(nome: String) = firebase.last { it.first == nome }.second!!

    @Test
    fun consentGivenOnHomeSendsEachEventWithItsValues() {
        val home = Robolectric.buildActivity(HomeDeliveryActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // AppsFlyer's first event arrives asynchronously after consent, so OPEN_APP comes before
        // the delivery event that pedirDelivery adds.
        waitUntil { appsFlyer.isNotEmpty() }
        home.pedirDelivery()
        assertEquals(listOf("OPEN_APP", "delivery"), appsFlyer.map { it.name })
        // delivery reaches Facebook and Firebase once each.
        assertEquals(listOf("delivery", "delivery"), facebook.map { it.name } + firebase.map { it.first })

        Analytics().logAnalytics_cupom_selecionado("12", context)
        // The coupon id goes to both loggers under the key cupomId.
        assertEquals("12", fb("carrinho_selecionar_cupom").getString("cupomId"))
        assertEquals("12", fire("carrinho_selecionar_cupom").getString("cupomId"))
        Analytics().logAnalytics_login("email", true, context)
        assertEquals("email", fb("fb_mobile_complete_registration").getString("fb_registration_method"))
        assertEquals("email", fire("sign_up").getString("method"))
    }

    @Test
    fun withoutConsentNothingIsSentAndSetupWaitsThenRunsOnce() {
        SharedLocalBD.setCookies(context, false)
        val analytics = Analytics()
        analytics.initAnalytcs(context)
        // Without consent, initAnalytcs leaves firebaseAnalytics null and the log calls record
        // nothing in any of the three lists.
        assertNull(firebaseAnalytics)
        analytics.logAnalytics_delivery(context = context)
        analytics.logAnalytics_add_cart("2", "5", 9.9, "Suco", context)
        assertTrue(firebase.isEmpty() && facebook.isEmpty() && appsFlyer.isEmpty())

        SharedLocalBD.setCookies(context, true)
        analytics.initAnalytcs(context)
        // Once consent is stored, setup runs; a second initAnalytcs call keeps the same logger
        // instead of making another.
        val primeiro = logger
        assertNotNull(firebaseAnalytics)
        analytics.initAnalytcs(context)
        assertSame(primeiro, logger)
    }
}
