/*
 * Checks the orders screen against orders placed through ApiClient. Before each test the servers
 * are set up and a user logs in. pedir places an order and blocks until the success callback runs,
 * and abrir opens PedidosActivity and waits for the expected row count. Rows exist only after
 * layout gives the list an exact 1080x600 size, and each button's target is read by clicking it
 * and popping the next started intent. One test follows a reorder through the store list and the
 * menu to the cart, one checks paging while scrolling, and one checks the empty state.
 */
package ralvirix.voceqpad.com.br.ralvirix.pedidos

import android.os.Parcel
import android.view.View
import android.view.View.MeasureSpec.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.context
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.login
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.servers
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.waitUntil
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AdicionarPedidoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.manutencao.ManutencaoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class PedidosTest {

    @Before
    fun setUp() {
        servers()
        login()
    }

    /**
     * Places an order for a single product at the given store and blocks until the success
     * callback sets feito; the error callback rethrows. produtoId fills both int positions of the
     * item that take it.
     */
    private fun pedir(estabelecimentoId: Int, produtoId: Int) {
        var feito = false
        val produto = ProdutosItemRequest(produtoId, null, produtoId, "", 1, listOf(), 0.0, null, false, null, false)
        ApiClient().apply { init(context) }.adicionarPedido(AdicionarPedidoRequest(null, "123", false, arrayListOf(produto), 501,
            estabelecimentoId, 1, 1, 0, 0, 0.0, 0.0, 1, 1, false, 0.0, null, null, "", null, null, null, null, null, null, 0, null),
            { feito = true }, { throw it })
        waitUntil { feito }
    }

    /**
     * Opens the orders screen and waits until its adapter holds exactly itens rows, so callers
     * start from a loaded list.
     */
    private fun abrir(itens: Int): Pair<PedidosActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(PedidosActivity::class.java).setup().get()
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerview_pedidos)
        waitUntil { lista.adapter!!.itemCount == itens }
        return activity to lista
    }

    /**
     * Exact 1080x600 specs give every test the same viewport, so which rows get created, and when
     * scrolling reaches the end, depends only on the data.
     */
    private fun layout(lista: RecyclerView) {
        lista.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(600, EXACTLY))
        lista.layout(0, 0, 1080, 600)
    }

    @Test
    fun pedidosAbremComprovanteCardapioRefazerECarrinho() {
        // The order at store 1 is placed last and shows first, as row 0; row 1 is the older order
        // at store 3.
        pedir(3, 301)
        pedir(1, 102)
        val (activity, lista) = abrir(2)
        layout(lista)
        val novo = lista.getChildAt(0)
        val antigo = lista.getChildAt(1)
        assertEquals("Cantina da Nonna", novo.findViewById<TextView>(R.id.text_pedido_estabelecimento).text.toString())
        // Clicks a button inside the given row and returns the intent that click started.
        val proxima = { id: Int, linha: View -> linha.findViewById<View>(id).performClick(); shadowOf(activity).nextStartedActivity }

        val comprovante = proxima(R.id.bt_pedido_comprovante, novo)
        assertEquals(ComprovanteActivity::class.java.name, comprovante.component!!.className)
        // The newer order's receipt screen gets its PedidoResponse, with comanda 1002, as a
        // serializable extra.
        assertEquals(1002, (comprovante.getSerializableExtra(ComprovanteActivity.PEDIDO_RESPONSE) as PedidoResponse).comandaBalcaoId)
        assertEquals(QRCodeProdutoActivity::class.java.name, proxima(R.id.bt_pedido_cardapio, novo).component!!.className)
        // The menu button leads to QRCodeProdutoActivity for the newer order's store but to
        // ManutencaoActivity for the older one's.
        assertEquals(ManutencaoActivity::class.java.name, proxima(R.id.bt_pedido_cardapio, antigo).component!!.className)

        val refazer = proxima(R.id.bt_pedido_refazer, novo)
        // Reordering passes the store's id as ESTAB_DEEP_ID, which is 1 here.
        assertEquals(1, refazer.getIntExtra(ListaEstabelecimentosActivity.ESTAB_DEEP_ID, 0))
        // Writing the intent to a Parcel throws if any extra cannot be parceled, as a real
        // startActivity would need.
        Parcel.obtain().apply { refazer.writeToParcel(this, 0) }
        val estabelecimentos = Robolectric.buildActivity(ListaEstabelecimentosActivity::class.java, refazer).setup().get()
        // The store list finishes after resolving the deep link. Opening the menu it started then
        // puts product 102 into the locally stored cart.
        waitUntil { estabelecimentos.isFinishing }
        val cardapio = shadowOf(estabelecimentos).nextStartedActivity
        Robolectric.buildActivity(CardapioVerticalActivity::class.java, cardapio).setup()
        waitUntil { SharedLocalBD.retornarPedidos(context)?.any { it.produtoId == 102 } == true }

        assertEquals(View.GONE, antigo.findViewById<View>(R.id.bt_pedido_carrinho).visibility)
        // the cart opens with what the menu added, though the orders hand on no establishment
        val carrinho = proxima(R.id.bt_pedido_carrinho, novo)
        assertEquals(CarrinhoActivity::class.java.name, carrinho.component!!.className)
        // Opening the cart also finishes the orders screen.
        assertTrue(activity.isFinishing)
        val c = Robolectric.buildActivity(CarrinhoActivity::class.java, carrinho).setup().get()
        // The cart stays open and shows the store's name.
        assertFalse(c.isFinishing)
        assertEquals("Cantina da Nonna", c.findViewById<TextView>(R.id.text_carrinho_estabelecimento).text.toString())
    }

    @Test
    fun rolarAteOFimCarregaAProximaPaginaEPaginaVaziaEncerra() {
        // Eleven orders make a full first page of ten rows plus a second page of one.
        repeat(11) { pedir(1, 102) }
        val (activity, lista) = abrir(10)
        val progresso = activity.findViewById<View>(R.id.progressbar_pedidos)
        // Scrolls to a position and lays out again so the scroll listener runs. It then reports
        // whether the progress bar is showing, which marks a page load.
        val rolar = { posicao: Int -> lista.scrollToPosition(posicao); layout(lista); progresso.visibility == View.VISIBLE }
        // Row 6 is not near the end, so nothing loads; reaching row 9, the last of ten, starts
        // page 2.
        assertFalse(rolar(6))
        assertTrue(rolar(9))
        waitUntil { lista.adapter!!.itemCount == 11 && progresso.visibility == View.GONE }
        // Reaching row 10 asks for page 3, which comes back empty.
        assertTrue(rolar(10))
        waitUntil { progresso.visibility == View.GONE }
        rolar(0)
        // After the empty page, scrolling away and back to the end sends no new request, so
        // exactly pages 1, 2 and 3 were asked for.
        assertFalse(rolar(10))
        assertEquals(listOf("1", "2", "3"), Backend.requisicoes.filter { it.caminho == "obterPedidos" }.map { it.query["pagina"] })

        // With orders loaded, showEmpty(true) leaves the empty view GONE.
        activity.showEmpty(true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.relative_empty).visibility)
    }

    @Test
    fun semPedidosMostraVazio() {
        val (activity, _) = abrir(0)
        // With no orders, the empty view is shown once the shimmer hides.
        waitUntil { activity.findViewById<View>(R.id.shimmer_pedidos).visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relative_empty).visibility)
    }
}
