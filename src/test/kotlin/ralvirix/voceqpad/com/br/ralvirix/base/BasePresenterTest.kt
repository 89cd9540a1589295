/*
 * Robolectric tests of BasePresenter: start-up sync, pending addresses, and the E-goi and HubSpot
 * contact, cart, order and deal calls. Each test prepares the app's preferences through
 * SharedLocalBD and AutenticacaoHelper. It then starts HomeDeliveryActivity or calls a presenter
 * directly. The answers arrive on other threads, so waitUntil polls the main looper. Each test
 * then checks the stored preferences and what the test servers recorded.
 */
package ralvirix.voceqpad.com.br.ralvirix.base

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.context
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.login
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.servers
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.waitUntil
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BasePresenter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import standin.OutsideServers.egoi
import standin.OutsideServers.hubSpot
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class BasePresenterTest {
    /**
     * Reads SharedLocalBD's preferences file directly (mode 0 is MODE_PRIVATE) to check keys it
     * has no getter for.
     */
    private val prefs get() = context.getSharedPreferences("voceqpad_local_bd", 0)
    /**
     * Server id of the selected address; this needs a selected address, because a null one throws
     * here.
     */
    private val selecionado get() = SharedLocalBD.getEnderecoSelecionado(context).enderecoId

    /**
     * JUnit creates a new instance for each test, so every test starts with the backend reset.
     */
    init { servers() }

    /**
     * A presenter with no view, so only its network and storage effects can be observed.
     */
    private fun presenter() = BasePresenter(context, null, ApiClient().apply { init(context) })

    /**
     * The "base" object E-goi recorded for a contact; this fails if no contact with that id
     * exists.
     */
    private fun base(id: String) = egoi.contacts[id]!!.getAsJsonObject("base")

    /**
     * Logs in a second user (id 2, registration status 2), replacing the default test user.
     */
    private fun bruno() = AutenticacaoHelper.salvarUsuario(context, CadastroUsuarioRequest(2, "Bruno", "Lima",
        "bruno.lima@exemplo.com.br", "11144477735", "62 97777-1111", "02/11/1985"), CadastroUsuarioResponse(2, 2))

    @Test
    fun startUpSyncsStoreSettingsSendAddressesAndCreateContact() {
        // The address is added before login, so adicionarEndereco marks it as pending.
        SharedLocalBD.adicionarEndereco(context, Endereco(idLocal = 7, rua = "Rua A"))
        login()
        SharedLocalBD.setCookies(context, false)
        Robolectric.buildActivity(HomeDeliveryActivity::class.java).setup()
        // Start-up answers arrive from separate requests in no fixed order, so all four are
        // awaited together.
        waitUntil { SharedLocalBD.getContatoIdEgoi(context) != null && prefs.contains("tipo_recompensa_indicador") &&
            prefs.contains("configuracao_whatsapp") && selecionado != null }
        assertTrue(prefs.getBoolean("configuracao_whatsapp", false))
        assertEquals(10f, prefs.getFloat("valor_indique_amigos", 0f))
        assertEquals(2, prefs.getInt("tipo_indique_amigos", 0))
        assertEquals(1, selecionado)
        // Once the pending addresses are sent, the list is cleared and the pending flag is reset.
        assertTrue(SharedLocalBD.getEnderecos(context).isEmpty() && !SharedLocalBD.getEnderecosDeslogado(context))
        val contato = egoi.contacts[SharedLocalBD.getContatoIdEgoi(context)]!!
        val base = contato.getAsJsonObject("base")
        // The phone "+55 11 99999-0000" reaches E-goi as "55-11999990000", and "15/03/1990"
        // reaches it as "1990-03-15".
        assertEquals(listOf("Ana", "55-11999990000", "55-11999990000", "1990-03-15"),
            listOf("first_name", "phone", "cellphone", "birth_date").map { base[it].asString })
        assertEquals("""[{"field_id":5,"value":"1"}]""", contato["extra"].toString())
    }

    @Test
    fun selectedAddressTakesTheServerIdOfItsLocalId() {
        login()
        // Each pair is a selected address and the server id expected for it: idLocal 1 gets 1, and
        // an address with no idLocal gets 4.
        for ((sel, esperado) in listOf(Endereco(idLocal = 1) to 1, Endereco() to 4)) {
            SharedLocalBD.adicionarEndereco(context, sel)
            presenter().enviarEnderecosPendentes(arrayListOf(sel, Endereco(idLocal = 2)))
            waitUntil { selecionado != null }
            assertEquals(esperado, selecionado)
        }
    }

    @Test
    fun egoiContactUpdatedOrReplacedByServerToken() {
        // Counts the contacts beforehand so that exactly two new ones can be checked at the end.
        val antes = egoi.contacts.size
        login()
        // Each pair is the stored contact id and the contact the server is expected to write. In
        // the third round the stored "ana" must give way to the server's token.
        for ((local, servidor) in listOf("ana" to "ana", "egoi-contato-bruno" to "egoi-contato-bruno", "ana" to "egoi-contato-bruno")) {
            if (servidor != "ana") bruno()
            // The entry is emptied so that has("base") shows a fresh write in this round.
            egoi.contacts[servidor] = JsonObject()
            SharedLocalBD.adicionarContatoIdEgoi(context, local)
            presenter().obterContatoEgoiId()
            waitUntil { egoi.contacts[servidor]!!.has("base") }
        }
        assertEquals("Usuario Nao Usado", base("ana")["first_name"].asString)
        assertEquals("55-62977771111", base("egoi-contato-bruno")["phone"].asString)
        // After the third round, the stored id is the one the server returned.
        assertEquals("egoi-contato-bruno", SharedLocalBD.getContatoIdEgoi(context))
        assertEquals(antes + 2, egoi.contacts.size)
    }

    @Test
    fun hubSpotBirthDateKeepsItsDayInAnyZoneAndPostsArrive() {
        val zona = TimeZone.getDefault()
        // A zone far from the user's shifts any conversion through local midnight; the finally
        // block restores the zone so other tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        val p = presenter()
        try {
            login()
            p.criarContatoHubSpot(true)
            waitUntil { SharedLocalBD.getContatoIdHubSpot(context) != null }
            val contato = hubSpot.contacts[SharedLocalBD.getContatoIdHubSpot(context)]!!
            // Expected birth dates as epoch milliseconds; they must match the values a UTC
            // computation gives, whatever the default zone.
            assertEquals(637459200000, contato["data_nascimento_formatada"].asLong)
            bruno()
            p.atualizarContatoHubSpot()
            waitUntil { contato["firstname"].asString == "Bruno" }
            assertEquals(499737600000, contato["data_nascimento_formatada"].asLong)
            // with no birth date the contact is still updated and created, without one
            AutenticacaoHelper.salvarUsuario(context, CadastroUsuarioRequest(2, "Caio", "Lima", "caio@exemplo.com.br", "", "", ""), CadastroUsuarioResponse(2, 2))
            p.atualizarContatoHubSpot()
            waitUntil { contato["firstname"].asString == "Caio" }
            p.criarContatoHubSpot(false)
            // Identity (!==) tells the new contact created with false apart from the updated one;
            // it must lack the birth-date field.
            waitUntil { hubSpot.contacts.values.any { it !== contato && it["firstname"].asString == "Caio" && !it.has("data_nascimento_formatada") } }
        } finally {
            TimeZone.setDefault(zona)
        }
        // Built from JSON so the item has the server's field names, as PedidoItem would in real
        // use.
        val item = Gson().fromJson("""{"ProdutoId":5,"Produto":"Suco","Valor":31.5}""", PedidoItem::class.java)
        SharedLocalBD.adicionarContatoIdEgoi(context, "c-bruno")
        p.cartEgoi(31.5, arrayListOf(PedidoItemViewModel(31.5, produtoId = 5, produtoNome = "Suco")))
        p.orderEgoi("9001", 31.5, listOf(item))
        p.eventosEgoi(3)
        // in a zone where it is 15h now, the deal closes at 15h, not 3h
        val ate15 = (15 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).hour + 24) % 24
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(if (ate15 > 14) ate15 - 24 else ate15)))
        try { p.cartHubSpot("9001", 31.5, listOf(item)) } finally { TimeZone.setDefault(zona) }
        p.eventosHubSpot("77")
        // Characters 11 to 13 of closedate are its hour, and it must be at least 13. The cart must
        // also carry id "2" and the stored "c-bruno" contact.
        waitUntil { egoi.carts.any { it["cart_id"].asString == "2" && it.toString().contains("c-bruno") } &&
            egoi.orders.any { it["order_id"].asString == "9001" } && egoi.events.any { it["subscriber"] == "c-bruno" && it["idgoal"] == "3" } &&
            hubSpot.deals.values.any { it["dealname"].asString == "9001" && it["closedate"].asString.substring(11, 13).toInt() >= 13 } && hubSpot.associations.any { it.toObjectId == "77" } }
    }
}
