/*
 * Drives HomeDeliveryActivity and ListaEstabelecimentosActivity under Robolectric and checks which
 * screen and extras each tap opens. Each test builds an activity, clicks views, then reads the
 * intent Robolectric recorded as started, so each click and its read must stay paired in that
 * order. The home helper swaps the activity's Resources before setup, so chosen string ids,
 * including the home layout, read as the test wants. Consent answers go through the latest
 * AlertDialog, and several checks read back what SharedLocalBD stored.
 */
package ralvirix.voceqpad.com.br.ralvirix.home

import android.app.*
import android.content.DialogInterface.*
import android.content.Intent
import android.content.res.Resources
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.*
import android.view.View.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import ralvirix.voceqpad.com.br.ralvirix.*
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.context
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.waitUntil
import ralvirix.voceqpad.com.br.ralvirix.data.model.*
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.*
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.*
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.*
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity.Companion.LAYOUT_GENEAL
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments.*
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.*
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() = TestSupport.servers()

    /**
     * Builds the home screen with some string resources overridden. The Resources object goes into
     * the ContextThemeWrapper's mResources field by reflection before setup(), so onCreate already
     * reads the overrides. Only the one-argument getString is redirected, and ids missing from the
     * map fall back to the real value. Passing layout adds an override of R.string.home_layout:
     * for example, home(LAYOUT_GENEAL) makes that string read as LAYOUT_GENEAL.
     */
    private fun home(layout: String? = null, outros: Map<Int, String> = emptyMap()): HomeDeliveryActivity {
        val textos = if (layout == null) outros else outros + (R.string.home_layout to layout)
        val c = Robolectric.buildActivity(HomeDeliveryActivity::class.java)
        val base = c.get().resources
        ContextThemeWrapper::class.java.getDeclaredField("mResources").apply { isAccessible = true }.set(c.get(),
            object : Resources(base.assets, base.displayMetrics, base.configuration) {
                override fun getString(id: Int) = textos[id] ?: super.getString(id)
            })
        return c.setup().get()
    }

    private fun lista(intent: Intent) = Robolectric.buildActivity(ListaEstabelecimentosActivity::class.java, intent).setup().get()

    private fun Activity.v(id: Int) = findViewById<View>(id)

    /**
     * Pops the oldest intent Robolectric recorded as started and not yet read, or null when none
     * is left. Because it consumes that queue, each check sees only what came after the previous
     * read.
     */
    private fun Activity.aberta() = shadowOf(this).nextStartedActivity

    /**
     * performClick runs the click listener whatever the view's visibility, so hidden views can be
     * tapped here too.
     */
    private fun Activity.toque(id: Int): Intent {
        v(id).performClick()
        return aberta()
    }

    /**
     * For each of the four card slots, gives the id of the slot's first child: null for an empty
     * slot and NO_ID for a child with no id set.
     */
    private fun Activity.slots() = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4).map { findViewById<ViewGroup>(it).getChildAt(0)?.id }

    private fun assertTela(tela: Class<*>, intent: Intent) = assertEquals(tela.name, intent.component?.className)

    private fun assertLista(intent: Intent, delivery: Boolean, fidelidade: Boolean = false) {
        assertTela(ListaEstabelecimentosActivity::class.java, intent)
        // The getBooleanExtra defaults are the opposite of the expected values, so a missing extra
        // fails instead of passing by default. For example, expecting delivery = true with no
        // DELIVERY extra reads false.
        assertEquals(listOf(delivery, fidelidade), listOf(intent.getBooleanExtra("DELIVERY", !delivery), intent.getBooleanExtra("FIDELIDADE", !fidelidade)))
    }

    /**
     * Answers the dialog shown last, then idles the main looper so work posted by the button's
     * handler runs before the caller checks stored state.
     */
    private fun responderCookies(botao: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(botao).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun appStart() {
        // Startup stores the messaging token asynchronously, so the test waits for it before
        // comparing it with the token FirebaseMessaging hands out.
        waitUntil { SharedLocalBD.getFirebaseToken(context).isNotEmpty() }
        assertEquals(FirebaseMessaging.getInstance().token.result, SharedLocalBD.getFirebaseToken(context))
        assertEquals("YOUR_ONESIGNAL_APP_ID", OneSignal.appId)

        TestSupport.login()
        // Clears the recorded permission requests and runs Application.onCreate again after login,
        // so the checks below see only what startup does for a logged-in user.
        OneSignal.Notifications.permissionRequests.clear()
        (context as Application).onCreate()
        // The logged-in user's e-mail becomes both the OneSignal login id and the id SharedLocalBD
        // keeps.
        assertEquals("ana.souza@exemplo.com.br", OneSignal.loggedInId)
        assertEquals("ana.souza@exemplo.com.br", SharedLocalBD.getIdOneSignalUsuario(context))
        // Advances the main looper by ten seconds of virtual time so delayed posts run, then waits
        // for a permission request made with false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitUntil { false in OneSignal.Notifications.permissionRequests }

        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val home = Robolectric.buildActivity(HomeDeliveryActivity::class.java, launcher).setup().get()
        // With no layout override, home puts LaGuapaFragment in home_container.
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_container) is LaGuapaFragment)
        responderCookies(BUTTON_POSITIVE)
        assertTrue(SharedLocalBD.getCookies(context))
    }

    @Test
    fun laGuapa() {
        val home = home()
        // Declining still marks consent as answered, so getCookiesRespondido is true while
        // getCookies stays false.
        responderCookies(BUTTON_NEGATIVE)
        assertTrue(SharedLocalBD.getCookiesRespondido(context) && !SharedLocalBD.getCookies(context))

        val recompensa = home.findViewById<TextView>(R.id.tv_recompensa).text as Spanned
        assertEquals("COLECIONE SELOS E VEJA O QUE VOCÊ PODE GANHAR!", recompensa.toString())
        // Exactly one ForegroundColorSpan must cover the first letter of SELOS in the reward line.
        val selos = recompensa.indexOf("SELOS")
        assertEquals(0xFFB59152.toInt(), recompensa.getSpans(selos, selos + 1, ForegroundColorSpan::class.java).single().foregroundColor)
        // card_retro starts GONE in this layout, yet its click handler is set and opens
        // PedidosActivity at the end of the test.
        assertEquals(GONE, home.v(R.id.card_retro).visibility)
        for (id in listOf(R.id.txt_cardapio, R.id.img_cardapio, R.id.view_separador1, R.id.view_separador2, R.id.button_pedir_agora))
            assertEquals(VISIBLE, home.v(id).visibility)

        // Both buttons open the store list, but they persist different flags: the delivery button
        // sets SharedLocalBD.isDelivery to true and the restaurants one sets it back to false.
        assertLista(home.toque(R.id.view_delivery_pedir), true)
        assertTrue(SharedLocalBD.isDelivery(context))
        assertLista(home.toque(R.id.view_restaurants), false)
        assertFalse(SharedLocalBD.isDelivery(context))
        // pedir agora opens the list without delivery, and fidelidade is the only entry here that
        // sends FIDELIDADE true.
        assertLista(home.toque(R.id.button_pedir_agora), false)
        assertLista(home.toque(R.id.view_fidelidade), false, true)
        assertTela(PedidosActivity::class.java, home.toque(R.id.card_retro))
    }

    @Test
    fun genealShipped() {
        val home = home(LAYOUT_GENEAL)
        // With the default double-button settings, slot two holds the double-button container,
        // which has no id. The three cards then sit in slots one, three and four: [view_card1,
        // NO_ID, view_card2, view_card3].
        assertEquals(listOf(R.id.view_card1, NO_ID, R.id.view_card2, R.id.view_card3), home.slots())
        assertNotNull(home.v(R.id.btn_card_esquerda).background)
        // text_retirar2 is shown inside the first slot's card but hidden inside the fourth slot's
        // card.
        val descricoes = listOf(R.id.card1, R.id.card4).map { home.v(it).findViewById<View>(R.id.text_retirar2).visibility }
        assertEquals(listOf(VISIBLE, GONE), descricoes)

        assertLista(home.toque(R.id.view_card1), true)
        assertLista(home.toque(R.id.view_card2), false)
        // with consent, the orders card logs its menu event once
        responderCookies(BUTTON_POSITIVE)
        // Clearing the events after consent keeps whatever the consent step logged out of the
        // count.
        FirebaseAnalytics.events.clear()
        assertTela(PedidosActivity::class.java, home.toque(R.id.view_card3))
        assertEquals(listOf("sub_menu"), FirebaseAnalytics.events.map { it.first })
        assertLista(home.toque(R.id.btn_card_esquerda), true)
        // The right button opens an ACTION_VIEW link whose text query parameter carries the
        // prefilled order message.
        val whats = home.toque(R.id.btn_card_direita)
        assertEquals(Intent.ACTION_VIEW, whats.action)
        assertEquals("Olá! Gostaria de fazer um pedido.", whats.data?.getQueryParameter("text"))
    }

    @Test
    fun genealFirstSlotPlainAndNone() {
        // Position 1 moves the double button to the first slot and pushes the three cards to slots
        // two to four; type simples leaves the left button without a background.
        val primeiro = home(LAYOUT_GENEAL, mapOf(R.string.geneal_posicao_botao_duplo to "1", R.string.geneal_card_duplo_tipo to "simples"))
        assertEquals(listOf(NO_ID, R.id.view_card1, R.id.view_card2, R.id.view_card3), primeiro.slots())
        assertNull(primeiro.v(R.id.btn_card_esquerda).background)

        // With none there is no double button: the cards fill slots one to three, the fourth slot
        // is empty and btn_card_direita is not in the view tree.
        val nenhum = home(LAYOUT_GENEAL, mapOf(R.string.geneal_posicao_botao_duplo to "none"))
        assertEquals(listOf(R.id.view_card1, R.id.view_card2, R.id.view_card3, null), nenhum.slots())
        assertNull(nenhum.v(R.id.btn_card_direita))
    }

    @Test
    fun storeList() {
        val lista = lista(ListaEstabelecimentosActivity.startIntent(context, true))
        val recycler = lista.findViewById<RecyclerView>(R.id.recycler_estabelecimentos)
        // The rows arrive asynchronously, so the test waits for all three before laying out.
        waitUntil { recycler.adapter?.itemCount == 3 }
        // Measuring and laying out makes the RecyclerView create its row views; without this,
        // getChildAt returns null.
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1920)
        assertEquals("Sabor do Cerrado", recycler.getChildAt(1).findViewById<TextView>(R.id.text_estabelecimento_nome).text.toString())
        // Row 0 opens the vertical menu and row 1 the horizontal one. Each passes
        // ESTABELECIMENTO_ID equal to its position plus one, so row 1 gives 2.
        for ((linha, menu) in listOf(0 to CardapioVerticalActivity::class.java, 1 to CardapioHorizontalHorizontalActivity::class.java)) {
            recycler.getChildAt(linha).performClick()
            val aberta = lista.aberta()
            assertTela(menu, aberta)
            assertEquals(linha + 1, aberta.getIntExtra("ESTABELECIMENTO_ID", 0))
        }
    }

    @Test
    fun reorderDeepLink() {
        TestSupport.login()
        val pedidos = Robolectric.buildActivity(PedidosActivity::class.java).setup().get()
        // refazerPedido on an order from store 2 with comanda 7 starts the store list with a
        // deep-link intent.
        pedidos.refazerPedido(Pedido(PedidoResponse(estabelecimento = Estabelecimento(estabelecimentoId = 2), comandaBalcaoId = 7)))
        val deepLink = pedidos.aberta()

        val lista = lista(deepLink)
        // The list resolves the deep link by itself and finishes, so the test waits for
        // isFinishing before reading what it started: the horizontal menu for store 2, flagged to
        // redo the order and carrying the whole Pedido.
        waitUntil { lista.isFinishing }
        val menu = lista.aberta()
        assertTela(CardapioHorizontalHorizontalActivity::class.java, menu)
        assertEquals(2, menu.getIntExtra("ESTABELECIMENTO_ID", 0))
        assertTrue(menu.getBooleanExtra("REFAZER_PEDIDO", false))
        assertEquals(7, (menu.getSerializableExtra("REFAZER_PEDIDO_ITENS") as Pedido).pedidoResponse.comandaBalcaoId)

        // putExtra changes deepLink in place and returns it, so this run reuses every extra above
        // but points at store 99. With no such store, the list finishes without starting anything
        // and shows the home_lista_erro toast.
        val desconhecida = lista(deepLink.putExtra(ListaEstabelecimentosActivity.ESTAB_DEEP_ID, 99))
        waitUntil { desconhecida.isFinishing }
        assertNull(desconhecida.aberta())
        assertEquals(context.getString(R.string.home_lista_erro), ShadowToast.getTextOfLatestToast())
    }
}
