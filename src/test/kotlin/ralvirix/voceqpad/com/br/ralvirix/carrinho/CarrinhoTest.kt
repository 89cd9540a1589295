/*
 * Drives the cart screen and its presenter against the in-process Backend and OutsideServers
 * objects, first through full Robolectric activity flows and then through the presenter alone. The
 * flow tests start the servers, log in where needed, seed the local cart, launch CarrinhoActivity
 * and then wait on what the screen shows or on the requests the Backend records. The unit tests
 * give the presenter a proxy view that records each call. They assert on the last arguments of the
 * calls of interest. Most steps are asynchronous, so the tests poll with waitUntil or idle the
 * main looper before asserting.
 */
package ralvirix.voceqpad.com.br.ralvirix.carrinho

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.context
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.login
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.servers
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.waitUntil
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.data.model.*
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada.*
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModeloPontosFidelidadeEnum.*
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toPedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.*
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira.CarteiraActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import standin.Backend
import standin.OutsideServers

@RunWith(RobolectricTestRunner::class)
class CarrinhoTest {

    /**
     * Returns an empty string when the view is missing or has no text, so polling conditions can
     * compare text before the view exists without failing.
     */
    private fun View.texto(id: Int) = findViewById<TextView>(id)?.text?.toString() ?: ""
    private fun Activity.texto(id: Int) = window.decorView.texto(id)

    /**
     * Measures and lays out the list at 1080x1920 so the RecyclerView creates child rows, then
     * returns the first row whose `id` text contains `texto`. It throws if no laid-out row
     * matches.
     */
    private fun Activity.linha(lista: Int, id: Int, texto: String) = findViewById<RecyclerView>(lista).run {
        measure(0, 0); layout(0, 0, 1080, 1920)
        (0 until childCount).map(::getChildAt).first { texto in it.texto(id) }
    }

    private fun Activity.comprarComCvv() {
        // The purchase opens a CVV dialog, which dialogo fills with "123" and confirms.
        findViewById<View>(R.id.button_carrinho_comprar).performClick()
        dialogo("123")
    }

    /**
     * Fills the EditText inside the custom frame of the latest AlertDialog, presses the positive
     * button and then idles the main looper, so the work the click posts has run before the caller
     * continues.
     */
    private fun dialogo(texto: String) {
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        (d.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(texto)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the backing field that Kotlin's `by lazy` creates for `presenter` and returns its
     * value, so tests reach the activity's own CarrinhoPresenter. Calling `value` creates the
     * presenter if the activity had not used it yet.
     */
    private val CarrinhoActivity.p get() =
        javaClass.getDeclaredField("presenter\$delegate").also { it.isAccessible = true }.get(this).let { (it as Lazy<*>).value as CarrinhoPresenter }

    /**
     * Fetches the establishment through the real ApiClient and blocks until the success callback
     * stores it. The error callback is empty, so a failed call only ends the wait through
     * waitUntil itself.
     */
    private fun estabelecimento(id: Int): Estabelecimento {
        var e: Estabelecimento? = null
        ApiClient().apply { init(context) }.obterEstabelecimento(id, { e = it.estabelecimento }, {})
        waitUntil { e != null }
        return e!!
    }

    /** Pão Dourado's cart with two "Pão na chapa", user 1 logged in and the Visa 1234 chosen. */
    private fun carrinhoPadaria(): CarrinhoActivity {
        servers(); login()
        val e = estabelecimento(3)
        // Seeds the local cart with product 301, quantity 2, taken from the fetched menu so the
        // item matches the establishment's own data.
        PedidoLocalDB(context).adicionarItemPedido(e.categorias!!.flatMap { it.produtos!! }.first { it.id == 301 }.toPedidoItemViewModel(2))
        // setup() runs the activity through its create, start and resume steps before the text is
        // polled.
        val a = buildActivity(CarrinhoActivity::class.java, CarrinhoActivity.startIntent(context, e)).setup().get()
        // Waiting for "1234" makes sure the user's cards have loaded and one is preselected before
        // any test clicks buy.
        waitUntil { "1234" in a.texto(R.id.text_carrinho_forma_pagamento) }
        return a
    }

    @Test
    fun kiloComandaIntegradaAbreComprovante() {
        val a = carrinhoPadaria()
        // Selects the second modality radio button. The wait below relies on this choice causing a
        // second obterCartoes request.
        a.findViewById<RadioGroup>(R.id.radio_carrinho_modalidades).getChildAt(1).performClick()
        waitUntil { Backend.requisicoes.count { it.caminho == "obterCartoes" } > 1 }
        a.comprarComCvv()
        // A second dialog takes the comanda code. The test later expects it as CodigoComanda "77"
        // in the adicionarPedido body.
        dialogo("77")
        // The hub message can only reach the app after the app's connection for id "1" is open.
        waitUntil { OutsideServers.hub.awaitConnection("1", 0) }
        OutsideServers.hub.integrar("1", SignalRIntegracao(1001, true, 15.0))
        waitUntil { a.p.getSignalRResponse() != null && ShadowToast.getTextOfLatestToast() == a.getString(R.string.carrinho_kilo_aguardando) }
        assertEquals(SignalRIntegracao(1001, true, 15.0), a.p.getSignalRResponse())
        // Advances the main looper clock by five seconds so delayed work on it runs and the
        // activity can finish and open the receipt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil { a.isFinishing }
        assertEquals("SUCCESS", shadowOf(a).nextStartedActivity.getStringExtra(ComprovanteActivity.RES_PAYMENT))
        assertTrue(a.p.getKiloIntegrado())
        assertEquals(KILO.value, Backend.pedidos.last().get("ModalidadeId").asInt)
        assertTrue("\"CodigoComanda\":\"77\"" in Backend.requisicoes.first { it.caminho == "adicionarPedido" }.corpo)
        // The comanda number 1001 pushed through the hub is the one later checked with
        // verificarComanda.
        assertEquals("1001", Backend.requisicoes.last { it.caminho == "verificarComanda" }.query["comanda"])
    }

    @Test
    fun pixPendenteDialogoAbreComprovante() {
        val a = carrinhoPadaria()
        val pix = CartoesItem("Pix", TipoPagamentoEnum.PIX.value, 504)
        // Selects Pix directly on the presenter, so the purchase goes ahead without a CVV dialog.
        a.p.clickCartao(pix, 0.0, pix, 1, 0.0)
        a.findViewById<View>(R.id.button_carrinho_comprar).performClick()
        waitUntil { a.p.getResponseOrder() != null }
        // The Backend stores this order with StatusPagamento 4. The screen answers with a dialog
        // naming comanda 1001, then a receipt marked PENDING.
        assertEquals(4, Backend.pedidos.last().get("StatusPagamento").asInt)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("1001" in d.window!!.decorView.texto(android.R.id.message))
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { a.isFinishing }
        val i = shadowOf(a).nextStartedActivity
        assertEquals("PENDING", i.getStringExtra(ComprovanteActivity.RES_PAYMENT))
        assertEquals(1001, i.getIntExtra(ComprovanteActivity.IDCOMANDA, 0))
        // The stored order list is empty once the purchase ends.
        assertTrue(SharedLocalBD.retornarPedidos(context).isNullOrEmpty())
    }

    @Test
    fun semUsuarioLoginCupomPendenteCompraNegadaEAprovada() {
        servers()
        // Cantina da Nonna's products go to the cart as the menu adds them (a Nhoque with Pesto), with one no longer on its menu
        val e = estabelecimento(1)
        val produtos = e.categorias!!.flatMap { it.produtos!! }
        PedidoLocalDB(context).adicionarItemPedido(produtos.first { it.id == 102 }.toPedidoItemViewModel(1))
        val nhoque = produtos.first { it.id == 101 }
        val pesto = nhoque.acompanhamentos.take(1).map { g -> g.copy(itens = g.itens!!.filter { it.nome == "Pesto" }) }
        PedidoLocalDB(context).adicionarItemPedido(nhoque.copy(acompanhamentos = pesto).toPedidoItemViewModel(pesto, 1))
        // Product 999 is not on the establishment's menu. Purchasing later fails with "Produto
        // indisponível: Polenta" until this row is removed.
        PedidoLocalDB(context).adicionarItemPedido(item(20.0).apply { produtoId = 999; produtoNome = "Polenta" })
        SharedLocalBD.adicionarContatoIdEgoi(context, "c-carrinho")
        val a = buildActivity(CarrinhoActivity::class.java, CarrinhoActivity.startIntent(context, e)).setup().get()
        // The cart total includes all three items, the 20.00 Polenta as well.
        assertEquals("R$ 104,40", a.texto(R.id.text_carrinho_total))
        assertEquals("R$ 40,00", a.linha(R.id.recycler_carrinho_produtos, R.id.text_item_carrinho_nome, "Nhoque").texto(R.id.text_item_carrinho_valor))
        // The cart sync to OutsideServers carries the contact id saved above and a total of 96.9.
        waitUntil { OutsideServers.egoi.carts.any { "c-carrinho" in it.toString() && Math.abs(it["cart_total"].asDouble - 96.9) < 0.001 } }
        a.findViewById<EditText>(R.id.edit_carrinho_cupom).setText("NONNA15")
        // Applying a coupon with no user logged in opens LoginActivity for a result instead.
        a.findViewById<View>(R.id.button_carrinho_aplicar_cupom).performClick()
        val pedido = shadowOf(a).nextStartedActivityForResult.intent
        assertTrue(pedido.component!!.className.endsWith("LoginActivity"))
        val l = buildActivity(LoginActivity::class.java, pedido).setup().get()
        l.findViewById<EditText>(R.id.edit_login_email).setText("ana.souza@exemplo.com.br")
        l.findViewById<EditText>(R.id.edit_login_senha).setText("senha123")
        l.findViewById<View>(R.id.button_login_entrar).performClick()
        waitUntil { l.isFinishing }
        // Hands the login result back to the cart, which then applies the coupon (104,40 becomes
        // 89,40) and loads the user's cards.
        shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, null)
        waitUntil { a.texto(R.id.text_carrinho_total) == "R$ 89,40" && "1234" in a.texto(R.id.text_carrinho_forma_pagamento) }
        // the chosen Visa deleted in "Meus cartões" gives way to the card the backend reports
        a.findViewById<View>(R.id.text_carrinho_editar_cartoes).performClick()
        val cartoes = shadowOf(a).nextStartedActivityForResult.intent
        val c = buildActivity(CarteiraActivity::class.java, cartoes).setup().get()
        waitUntil { c.findViewById<RecyclerView>(R.id.recycler_carteira).adapter!!.itemCount == 3 }
        // Deletes the card ending 1234 from the wallet screen. The wait below confirms three cards
        // become two.
        c.linha(R.id.recycler_carteira, R.id.text_numero_cartao, "1234").findViewById<View>(R.id.bt_excluir).performClick()
        waitUntil { c.findViewById<RecyclerView>(R.id.recycler_carteira).adapter!!.itemCount == 2 }
        shadowOf(a).receiveResult(cartoes, Activity.RESULT_OK, null)
        waitUntil { "5678" in a.texto(R.id.text_carrinho_forma_pagamento) }
        a.comprarComCvv()
        waitUntil { a.texto(com.google.android.material.R.id.snackbar_text) == "Produto indisponível: Polenta" }
        a.linha(R.id.recycler_carrinho_produtos, R.id.text_item_carrinho_nome, "Polenta").findViewById<View>(R.id.button_item_carrinho_remover).performClick()
        // Removing the 20.00 item takes 89,40 down to 69,40.
        assertEquals("R$ 69,40", a.texto(R.id.text_carrinho_total))
        a.comprarComCvv()
        waitUntil { a.isFinishing }
        val intent = shadowOf(a).nextStartedActivity
        // The approved order was paid with card 502, the one ending 5678 that replaced the deleted
        // card.
        assertEquals(502, Backend.pedidos.last().get("CartaoId").asInt)
        assertTrue("\"Ip\":\"127.0.0.1\"" in Backend.requisicoes.last().corpo)
        // the receipt shows what was paid, the coupon taken off
        val comprovante = buildActivity(ComprovanteActivity::class.java, intent).setup().get()
        assertEquals(listOf("Pagamento aprovado", "R$ 69,40"), listOf(R.id.text_comprovante_status, R.id.text_comprovante_total).map { comprovante.texto(it) })
        // the login made the HubSpot contact, the approved order its deal
        waitUntil { OutsideServers.hubSpot.contacts.values.any { "ana.souza" in it.toString() } && OutsideServers.hubSpot.deals.values.any { "1002" in it.toString() } }
    }

    @Test
    fun premioPagoComPontosAteOsPontosAcabarem() {
        servers(); login()
        val e = estabelecimento(1)
        // Each purchase clears the stored order, adds one product 106, selects the second modality
        // and clicks buy. The total shows R$ 0,00 because the item is paid with points.
        fun comprarPremio(): CarrinhoActivity {
            SharedLocalBD.excluirPedido(context)
            PedidoLocalDB(context).adicionarItemPedido(e.categorias!!.flatMap { it.produtos!! }.first { it.id == 106 }.toPedidoItemViewModel(1))
            val a = buildActivity(CarrinhoActivity::class.java, CarrinhoActivity.startIntent(context, e)).setup().get()
            a.findViewById<RadioGroup>(R.id.radio_carrinho_modalidades).getChildAt(1).performClick()
            assertEquals("R$ 0,00", a.texto(R.id.text_carrinho_total))
            a.findViewById<View>(R.id.button_carrinho_comprar).performClick()
            return a
        }
        // 140 points pay the 100-point Cannoli once, with no card
        val a = comprarPremio()
        waitUntil { a.isFinishing }
        // The first purchase is recorded with StatusPagamento 1 and the FIDELIDADE payment type.
        assertEquals(listOf(1, TipoPagamentoEnum.FIDELIDADE.value), listOf("StatusPagamento", "TipoPagamento").map { Backend.pedidos.last()[it].asInt })
        val b = comprarPremio()
        // Another purchase of the same prize is refused with a points message.
        waitUntil { b.texto(com.google.android.material.R.id.snackbar_text) == "Pontos insuficientes para os prêmios" }
    }

    /** The presenter's view: records what it is told. */
    private val chamadas = mutableListOf<Pair<String, Array<Any?>>>()
    /**
     * A dynamic proxy stands in for the view. Each call appends the method name and its arguments
     * and returns null. Java passes null for a call with no arguments, hence the empty array.
     */
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CarrinhoContract.UserView::class.java)) { _, m, a ->
        chamadas += m.name to (a ?: arrayOf()); null
    } as CarrinhoContract.UserView
    /**
     * Arguments of the most recent call to `nome`, or null if it was never called.
     */
    private fun ultima(nome: String) = chamadas.lastOrNull { it.first == nome }?.second

    private fun item(preco: Double, qtd: Int = 1) = PedidoItemViewModel(preco, qtd)

    /**
     * Builds an establishment with id 1 and a single modality whose two amounts both equal
     * `valor`. Its disclaimer flag is on only when `disclaimer` is above zero.
     */
    private fun est(m: ModalidadeRetirada, valor: Double = 0.0, disclaimer: Int = 0) =
        Estabelecimento(id = 1, modalidadesRetirada = listOf(ModalidadesRetiradaItem(m.value, "", valor, valor, disclaimer > 0, disclaimer)))

    /**
     * Clears the stored order and saves the items before setEstabelecimento and
     * loadProdutosCarrinho. It then selects the first modality, which triggers the totals the
     * tests read.
     */
    private fun presenter(e: Estabelecimento, vararg itens: PedidoItemViewModel) =
        CarrinhoPresenter(context, view, ApiClient().apply { init(context) }).apply {
            SharedLocalBD.excluirPedido(context)
            itens.forEach { SharedLocalBD.adicionarPedidoItem(context, it) }
            setEstabelecimento(e)
            loadProdutosCarrinho()
            setModalidadeRetirada(e.modalidadesRetirada!![0])
        }

    /** Discount, total, fee discount, points, wallet use. */
    private fun totais() = ultima("showTotalValores")!!.let { "${it[1]} ${it[2]} ${it[4]} ${it[6]} ${it[9]}" }

    /**
     * One points model with id 1 and the given type, minimum and points value.
     */
    private fun pontos(m: ModeloPontosFidelidadeEnum, minimo: Double, pontos: Double) = listOf(FidelidadeModeloPontos(1, m.value, minimo, pontos))

    @Test
    fun totalTaxaServicoEntregaGratisBoostPrimeiraCompra() {
        // 10% of 40 plus the minimum 2, capped at 5
        presenter(est(RETIRADA).copy(taxaServico = TaxaServico(1, 10.0, 2.0, 5.0)), item(40.0))
        // Reads as discount 0, total 45,00, fee discount 0, points 0, wallet 0.
        assertEquals("0.0 R$ 45,00 0.0 0 0.0", totais())
        presenter(est(DELIVERY, 8.0).copy(possuiEntregaGratis = true, valorMinimoPedidoFreteGratis = 100.0,
            fidelidadeModelosPontos = pontos(COMANDA, 10.0, 5.0), boostPrimeiraCompra = BoostPrimeiraCompra("30 dias", 2.0)), item(60.0, 2))
        // The two items at 60 make 120, which reaches the 100 free-delivery minimum. The whole 8.0
        // delivery fee is discounted, so the total stays R$ 120,00. The expected points are 7.
        assertEquals("0.0 R$ 120,00 8.0 7 0.0", totais())
    }

    @Test
    fun totalCuponsFixoEPercentual() {
        val p = presenter(est(DELIVERY, 10.0).copy(fidelidadeModelosPontos = pontos(PRODUTO, 0.0, 0.0)), PedidoItemViewModel(25.0, 2, pontos = 3.0))
        // fixed 30 capped at 20; 50% of the delivery fee capped at 4
        p.calcularTotalCupom(Cupons(2, "", "", 1, 30.0, 20.0, 2, 50.0, 0.0, 4.0))
        // Items 2 x 25 = 50, minus the capped 20 is 30. A delivery fee of 10 with 50% off capped
        // at 4 leaves 6, so the total is 36. Points are 3 per unit x 2 = 6.
        assertEquals("20.0 R$ 36,00 4.0 6 0.0", totais())
        // 10% capped at 3; 3 off the fee
        p.calcularTotalCupom(Cupons(1, "", "", 2, 10.0, 3.0, 1, 3.0))
        // 10% of 50 is 5, capped to 3, giving 47. The fee of 10 minus 3 adds 7, so the total is
        // 54.
        assertEquals("3.0 R$ 54,00 3.0 6 0.0", totais())
    }

    @Test
    fun totalCartaoComDescontoCarteiraBoostsDeNivel() {
        val p = presenter(est(DELIVERY, 8.0).copy(fidelidadeModelosPontos = pontos(VALORMINIMO, 20.0, 1.0), pontosUsuario = 140.0,
            fidelidadeBoostPontos = listOf(EstagioBoostPontos(1, 0.0, 1.0), EstagioBoostPontos(2, 100.0, 1.5)),
            fidelidadeBoostIntervaloPontos = listOf(EstagioBoostIntervaloPontos(2, "7 dias", 2.0))), item(60.0))
        val c = CartoesItem("Master", 1, 502, desconto = true, valorDesconto = 10.0, valorMaximo = 5.0)
        p.clickCartao(c, 0.0, c, 1, 100.0)
        // 10% of 60 is 6, capped by the card to 5. 60 - 5 + 8 delivery gives 63, of which 55 comes
        // from the wallet balance passed as 100.0.
        assertEquals("5.0 R$ 63,00 0.0 6 55.0", totais())
        // a user without a wallet has a zero balance
        servers()
        // Saves user 2 as the logged-in user. The Backend has no wallet for this user, so
        // showSaldo receives 0.0.
        AutenticacaoHelper.salvarUsuario(context, CadastroUsuarioRequest(2, "Bruno", "Lima", "bruno.lima@exemplo.com.br", "", "", ""), CadastroUsuarioResponse(2, 2))
        p.loadDadosUsuario(6)
        waitUntil { ultima("showSaldo") != null }
        assertEquals(0.0, ultima("showSaldo")!![0])
    }

    @Test
    fun realizarCompraLoginCartaoTotalZeroAviso() {
        val e = est(KILO, disclaimer = RegraDisclaimerEnum.RAIO.value).copy(localizacao = Localizacao(5.0, 1.2f))
        val p = presenter(e, item(30.0))
        p.realizarCompra()
        // With no user logged in, the purchase asks for login. The test expects true as the second
        // argument.
        assertEquals(true, ultima("goLogin")!![1])
        login(); p.loadDadosUsuario(6)
        p.realizarCompra()
        assertNotNull(ultima("showErroSelecionarFormaPagamento"))
        // A fixed coupon of 30 on a 30.00 item brings the total to zero.
        p.calcularTotalCupom(Cupons(2, tipoValor = 1, valor = 30.0))
        p.realizarCompra()
        // The RAIO disclaimer with this localization stops the purchase to show the notice modal.
        assertNotNull(ultima("showModalCiente"))
        // With the second localization the notice is skipped. The zero-total order goes straight
        // to loading, with 0 at index 3 and the coupon payment type at index 5.
        p.setEstabelecimento(e.copy(localizacao = Localizacao(1.0, 3f)))
        p.realizarCompra()
        assertEquals(listOf(0, TipoPagamentoEnum.PROMOCIONALCUPOM.value), ultima("showLoadingKilo")!!.slice(listOf(3, 5)))
    }

    @Test
    fun cvvConformeOCartao() {
        login()
        val p = presenter(est(KILO), item(30.0))
        p.loadDadosUsuario(6)
        // Clears recorded calls, selects the card with 50.0 as the second argument, tries to buy
        // and returns the CVV dialog's arguments, or null if no dialog was asked for.
        fun cvv(c: CartoesItem, tipo: Int = 1): Array<Any?>? {
            chamadas.clear(); p.clickCartao(c, 50.0, c, tipo, 0.0); p.realizarCompra()
            return ultima("showdialogCvv")
        }
        (cvv(CartoesItem("Visa", 1, 501, 1, bandeiraAlpeId = 1))!![0] as (String) -> Unit)("123")
        // The callback passed to the dialog forwards the typed CVV as the first loading argument.
        assertEquals("123", ultima("showLoadingKilo")!![0])
        assertNotNull(cvv(CartoesItem("Visa", 1, 501, 1, pedirCvv = true)))
        assertNotNull(cvv(CartoesItem("VR", TipoPagamentoEnum.VR.value, 9, 1)))
        // A card with no bandeiraAlpeId, no pedirCvv and card type 1 skips the dialog and loads
        // with an empty CVV.
        assertNull(cvv(CartoesItem("Visa", 1, 501, 1)))
        assertEquals("", ultima("showLoadingKilo")!![0])
        // With the Entrega selection no CVV dialog appears even though pedirCvv is set. The
        // loading call carries true and the 50.0 amount at indexes 12 and 13.
        assertNull(cvv(CartoesItem("Dinheiro", 3, 503, 3, pedirCvv = true), TipoSelecaoCarteira.Entrega.value))
        assertEquals(listOf(true, 50.0), ultima("showLoadingKilo")!!.slice(12..13))
    }

    @Test
    fun statusPendenteNegadoAprovado() {
        servers(); login()
        // The presenter is given a created activity as its context rather than the application
        // context.
        val p = CarrinhoPresenter(buildActivity(CarrinhoActivity::class.java).create().get(), view, ApiClient().apply { init(context) })
        val r = Gson().fromJson("{}", AdicionarPedidoRequest::class.java)
        // A stored order whose StatusPagamento starts at 4 and carries an error text, which the
        // status polls read from Backend.pedidos.
        val o = JsonObject().apply { addProperty("UsuarioId", 1); addProperty("StatusPagamento", 4); addProperty("ErroPagamento", "Sem saldo") }
        Backend.pedidos += o
        // Changes the status under the Backend lock because the server thread reads the same
        // object.
        fun status(s: Int) = synchronized(Backend) { o.addProperty("StatusPagamento", s) }
        // Waits for the named view call, returns its first argument and clears the record so the
        // next wait cannot match an old call.
        fun fim(n: String): Any? { waitUntil { ultima(n) != null }; return ultima(n)!![0].also { chamadas.clear() } }
        val pe = PedidoResponse()
        p.obterStatusAlpe(pe, r, false)
        // More than one obterStatusAlpe request shows the presenter keeps polling while the status
        // stays 4.
        waitUntil { Backend.requisicoes.count { it.caminho == "obterStatusAlpe" } > 1 }
        status(2)
        // Status 2 ends the poll with false and copies the order's error text into the response
        // object.
        assertEquals(false, fim("finishProgressCompra"))
        assertEquals("Sem saldo", pe.erroPagamento)
        status(1)
        p.obterStatusTicket(pe, r, false)
        assertEquals(true, fim("finishProgressCompra"))
    }
}
