/*
 * Robolectric tests of the two CardapioActivity menus, the category screen and the cart helpers.
 * The top-level helpers reset the test servers and log in a user, then open a menu and wait for
 * its establishment. They lay out the RecyclerView at a fixed size so its rows get bound, then
 * find, read and click views in those rows. Cart contents are always read back through
 * SharedLocalBD, so each assertion checks what was stored, not what the screen shows.
 */
package ralvirix.voceqpad.com.br.ralvirix.cardapio

import android.view.*
import android.widget.*
import androidx.recyclerview.widget.*
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.TestSupport
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.context
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.waitUntil
import ralvirix.voceqpad.com.br.ralvirix.data.model.*
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.adapter.CardapioCategoriaActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.*
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import standin.Backend

// ultimo: product of an earlier approved order there (the menu's last-order row)
fun <T : CardapioActivity> abrir(a: Class<T>, id: Int, pedido: Pedido? = null, ultimo: Int = 0): T {
    // Every call resets the servers and logs in user 1, so each test starts from the same backend
    // data.
    TestSupport.servers()
    TestSupport.login()
    // With ultimo, an approved order (StatusPagamento 1) for user 1 at this establishment is
    // added, so the menu gets a last-order row with that product.
    if (ultimo > 0) Backend.pedidos.add(JsonParser.parseString("""{"UsuarioId":1,"StatusPagamento":1,"Estabelecimento":{"Id":$id},
        "PedidoItems":[{"ProdutoId":$ultimo,"Acompanhamentos":[]}]}""").asJsonObject)
    // The intent comes from CardapioVerticalActivity.startIntent, and setClass retargets it, so
    // both menu variants receive the same extras.
    val intent = CardapioVerticalActivity.startIntent(context, id, refazerPedido = pedido != null, pedido = pedido).setClass(context, a)
    return Robolectric.buildActivity(a, intent).setup().get().also { waitUntil { it.estabelecimento != null } }
}

/**
 * Finds a product by id across all categories; it throws if no product has that id.
 */
fun CardapioActivity.p(id: Int) = estabelecimento!!.categorias!!.flatMap { it.produtos!! }.first { it.id == id }
/**
 * Measures exactly 1080 wide by h tall and lays out, so the list binds every row that fits; the
 * default 20000 is tall enough for all rows.
 */
fun RecyclerView.medir(h: Int = 20000) = apply {
    val m = { n: Int -> View.MeasureSpec.makeMeasureSpec(n, View.MeasureSpec.EXACTLY) }
    measure(m(1080), m(h))
    layout(0, 0, 1080, h)
}
fun CardapioActivity.lista(h: Int = 20000) = findViewById<RecyclerView>(R.id.recycler_cardapio).medir(h)
/**
 * Selects tab aba and waits until row linha is the first visible one. It then scrolls to row rolar
 * and checks that the selected tab followed to abaRolada. The 300 height keeps only a few rows on
 * screen, so scrolling really moves them.
 */
fun CardapioActivity.abas(aba: Int, linha: Int, rolar: Int, abaRolada: Int) {
    val tabs = findViewById<TabLayout>(R.id.tab_cardapio)
    val lm = lista(300).layoutManager as LinearLayoutManager
    tabs.getTabAt(aba)!!.select()
    waitUntil { lista(300).let { lm.findFirstVisibleItemPosition() == linha } }
    lm.scrollToPositionWithOffset(rolar, 0)
    lista(300)
    assertEquals(abaRolada, tabs.selectedTabPosition)
}
/**
 * The !! fails if the row at i was not laid out.
 */
fun RecyclerView.linha(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
fun CardapioActivity.linha(i: Int) = lista().linha(i)
fun View.clicar(id: Int) = findViewById<View>(id).performClick()
fun View.texto(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * Searches the view tree depth-first for a TextView containing t.
 */
fun View.tem(t: String): Boolean = (this as? TextView)?.text?.contains(t) == true ||
    (this as? ViewGroup)?.run { (0 until childCount).any { getChildAt(it).tem(t) } } == true
/**
 * An empty list when no cart is stored.
 */
fun carrinho() = SharedLocalBD.retornarPedidos(context).orEmpty()

@RunWith(RobolectricTestRunner::class)
class CardapioVerticalTest {

    @Test
    fun linhasPontosAdicionarEAbas() {
        val a = abrir(CardapioVerticalActivity::class.java, 1, ultimo = 103)
        // Row types follow ListItem: 0 header, 4 reorder, 1 product, 2 prize, 3 benefit.
        assertEquals(listOf(0, 4, 0, 1, 1, 1, 0, 1, 1, 0, 2, 0, 3), a.itemDataList.map { it.type })
        assertEquals("Você tem 140 pontos", a.linha(10).texto(R.id.text_pontos_usuario))
        assertEquals("Refrigerante cortesia", a.linha(12).texto(R.id.text_nome_beneficio))
        // The product row and the reorder row both add product 103, which ends as a single cart
        // entry with quantity 2.
        a.linha(5).clicar(R.id.bt_adicionar_cardapio_produto)
        a.linha(1).clicar(R.id.bt_refazer_pedido)
        assertEquals(listOf(103 to 2), carrinho().map { it.produtoId to it.quantidade })
        // Tab 3 brings row 9 to the top; scrolling to row 7 must select tab 2.
        a.abas(3, 9, 7, 2)
    }

    @Test
    fun promocaoJuntarIguaisAcompanhamentoObrigatorioEDetalheRecusado() {
        val a = abrir(CardapioVerticalActivity::class.java, 1)
        // The two 102s merge into one entry with quantity 2 and price 36.9.
        listOf(102, 102, 104).forEach { a.onItemAdicionado(a.p(it)) }
        assertEquals(listOf(Triple(102, 2, 36.9), Triple(104, 1, 18.0)), carrinho().map { Triple(it.produtoId, it.quantidade, it.preco) })
        // In the latest dialog, ticks the item-th accompaniment child (0 ticks none) and confirms.
        val escolher = { item: Int ->
            ShadowDialog.getLatestDialog().run {
                if (item > 0) (findViewById<ViewGroup>(R.id.layout_acompanhamentos_detalhe).getChildAt(item) as CheckBox).isChecked = true
                findViewById<View>(R.id.bt_confirmar_detalhe).performClick()
            }
        }
        a.onItemAdicionado(a.p(101))
        // 101 needs an accompaniment, so confirming with none adds nothing and the same dialog
        // stays in use.
        escolher(0)
        assertEquals(2, carrinho().size)
        escolher(2)
        // Choosing M2 again merges into the earlier M2 entry (quantity 2), while M1 starts a new
        // entry.
        listOf(2, 1).forEach { a.onItemAdicionado(a.p(101)); escolher(it) }
        assertEquals(listOf("M2" to 2, "M1" to 1), carrinho().drop(2).map { it.acompanhamentos!!.single().codigo to it.quantidade })

        val ultimo = ShadowDialog.getLatestDialog()
        // No new dialog opens for 102, while 103 opens one.
        a.onItemClick(a.p(102))
        assertSame(ultimo, ShadowDialog.getLatestDialog())
        a.onItemClick(a.p(103))
        assertNotSame(ultimo, ShadowDialog.getLatestDialog())
    }

    @Test
    fun pontosDoCarrinhoEPedidoRefeitoSemItemIndisponivel() {
        // A cart already holds 106 (nivel 100) and 104 before the reorder.
        SharedLocalBD.adicionarPedidoItem(context, PedidoItemViewModel(produtoId = 106, nivel = 100.0))
        SharedLocalBD.adicionarPedidoItem(context, PedidoItemViewModel(produtoId = 104, nivel = null))
        // The reordered order has 101 twice with M2, plus product 999, which the menu does not
        // have.
        val r = Gson().fromJson("""{"PedidoItems":[{"ProdutoId":101,"Quantidade":2,"Acompanhamentos":[{"Codigo":"M2"}]},
            {"ProdutoId":999,"Acompanhamentos":[]}]}""", PedidoResponse::class.java)
        val a = abrir(CardapioVerticalActivity::class.java, 1, Pedido(r))
        // The reordered 101 is appended after the existing items; 999 is left out and an
        // "indisponível" message is shown instead.
        assertEquals(listOf("106[]", "104[]", "101[M2]"), carrinho().map { "${it.produtoId}${it.acompanhamentos.orEmpty().map { it.codigo }}" })
        assertTrue(a.window.decorView.tem("indisponível"))
        // With this preloaded cart the points row reads 100, not the 140 seen in the other tests.
        assertEquals("Você tem 100 pontos", a.linha(8).texto(R.id.text_pontos_usuario))
    }
}

@RunWith(RobolectricTestRunner::class)
class CardapioHorizontalTest {

    @Test
    fun linhasContadoresVerTudoEAbas() {
        val a = abrir(CardapioHorizontalHorizontalActivity::class.java, 2, ultimo = 203)
        // Types: reorder row 4, three category rows 5, prize 2 and benefit 3.
        assertEquals(listOf(4, 5, 5, 5, 2, 3), a.itemDataList.map { it.type })
        assertEquals("Você tem 140 pontos", a.linha(4).texto(R.id.text_pontos_usuario))
        assertEquals("Café com biscoito", a.linha(5).texto(R.id.text_nome_beneficio))
        // Looked up again on each use, so every click and read targets the currently bound row.
        val suco = { a.linha(3).findViewById<RecyclerView>(R.id.horizontal_menu_items_recycler_view).linha(0) }
        val mais = R.id.bt_mais_horizontal_produto
        // Plus, plus, minus leaves 1 of product 204 in the cart.
        listOf(mais, mais, R.id.bt_menos_horizontal_produto).forEach { suco().clicar(it) }
        assertEquals("1", suco().texto(R.id.text_quantidade_horizontal_produto))
        a.linha(0).clicar(R.id.bt_refazer_pedido)
        // The reorder row adds 203 after the 204 already in the cart.
        assertEquals(listOf(204 to 1, 203 to 1), carrinho().map { it.produtoId to it.quantidade })

        a.linha(2).clicar(R.id.bt_ver_tudo)
        val intent = Shadows.shadowOf(a).nextStartedActivity
        // The category screen is built from the intent the menu tried to start.
        val cat = Robolectric.buildActivity(CardapioCategoriaActivity::class.java, intent).setup().get()
        assertEquals("Pratos executivos", cat.supportActionBar!!.title)
        cat.findViewById<RecyclerView>(R.id.recycler_cardapio_categoria).medir().linha(0).clicar(R.id.bt_adicionar_cardapio_produto)
        // The cart still has two entries, so the product added from the category merged with one
        // already there.
        assertEquals(2, carrinho().size)
        // The category screen starts the menu again; this new menu instance must open the detail
        // dialog for the chosen product.
        val menu = Robolectric.buildActivity(CardapioHorizontalHorizontalActivity::class.java, Shadows.shadowOf(cat).nextStartedActivity).setup().get()
        waitUntil { menu.estabelecimento != null }
        assertEquals("Executivo de picanha", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_nome_detalhe).text.toString())
        a.abas(3, 3, 1, 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class CartHelperTest {
    /**
     * Group G1 holds a and b (quantity 3); group G2 holds c.
     */
    private val g = listOf(AcompanhamentosItem(itens = listOf(ItensItem(code = "a"), ItensItem(code = "b", quantidade = 3)), nome = "G1"),
        AcompanhamentosItem(itens = listOf(ItensItem(code = "c")), nome = "G2"))
    private val p = ProdutosItem(acompanhamentos = g, id = 5, valor = 12.5, valorPromocional = 0.0)

    @Test
    fun pedidoItemPrecoAcompanhamentosEIgualdade() {
        val um = p.toPedidoItemViewModel(2)
        assertEquals(listOf(12.5, 2, listOf<Any>()), listOf(um.preco, um.quantidade, um.acompanhamentos))
        // Both a valorPromocional of 0.0 and a null one fall back to valor (12.5); 9.9 replaces
        // it.
        assertEquals(12.5, p.copy(valorPromocional = null).toPedidoItemViewModel().preco, 0.0)
        // only the groups handed in (the chosen ones) are kept
        val dois = p.copy(valorPromocional = 9.9).toPedidoItemViewModel(listOf(g[0], g[1].copy(itens = listOf())))
        assertEquals(9.9, dois.preco, 0.0)
        // a gets the default quantity 1, and both items carry their group's name; the emptied G2
        // adds nothing.
        assertEquals(listOf("a1G1", "b3G1"), dois.acompanhamentos!!.map { "${it.codigo}${it.quantidade}${it.nomeGrupo}" })
        // Equality ignores observacao and the order of the accompaniments.
        assertTrue(CartHelper.isEquals(dois, dois.copy(observacao = null, acompanhamentos = dois.acompanhamentos!!.reversed())))
    }

    @Test
    fun linhasDasCategoriasEContagemDoCarrinho() {
        val linhas = listOf(CategoriasItem(produtos = listOf(p), premio = true, ultimoPedido = true),
            CategoriasItem(produtos = listOf(p), ultimoPedido = true), CategoriasItem(produtos = listOf(p, p.copy(id = 6)))).toListCategoriaItemData("logo")
        // One row per category: a prize category gives 2, a last-order category gives 4, and any
        // other gives 5.
        assertEquals(listOf(2, 4, 5), linhas.map { it.type })
        val categoria = linhas[2] as CardapioCategoriaItemData
        listOf(5, 5, 7).forEach { SharedLocalBD.adicionarPedidoItem(context, PedidoItemViewModel(produtoId = it)) }
        repeat(2) { listOf(categoria).atualizarComDadosPedido(context) }
        // After two calls with a cart of 5, 5 and 7, product 5 counts 4 and product 6 counts 0;
        // product 7 is not in this category.
        assertEquals(listOf(4, 0), categoria.produtos.map { it.quantidadeCarrinho })
    }
}
