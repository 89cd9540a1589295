package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.BeneficioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.PremioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.CardapioHeaderView
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views.OnCategoryTabSelectedListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toPedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.CarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.util.Analytics
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * Base of both menu screens. It loads the establishment named by ESTABELECIMENTO_ID with its
 * categories, lets the subclass turn them into list rows (updateItemDataList) and an adapter
 * (initAdapter), and keeps the tabs, the search, the header, the cart bar and the product detail
 * dialog. With REFAZER_PEDIDO the order in REFAZER_PEDIDO_ITENS is added once the menu has loaded.
 */
abstract class CardapioActivity : BaseActivity(), OnCategoryTabSelectedListener,
    PremioAdapter.OnPremioClick, BeneficioAdapter.OnBeneficioClick {

    var estabelecimento: Estabelecimento? = null
    var itemDataList: MutableList<ListItem> = mutableListOf()
    var cardapioAdapter: CardapioAdapter? = null
    lateinit var localDB: PedidoLocalDB
    lateinit var enderecoLocal: EnderecoLocal

    /**
     * The tab shown as selected, by position in estabelecimento.categorias.
     */
    var currentTabIndex = 0

    /**
     * True while the list or the tabs are moved by the code, so that neither answers the other.
     */
    var whenScroll = false

    var estabelecimentoId = 0
    var deepLinkProduto = false
    var produtoDeepId = 0
    var refazerPedido = false
    var pedidoRefazer: Pedido? = null

    private lateinit var headerView: CardapioHeaderView
    private lateinit var tabLayout: TabLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var layoutCarrinho: LinearLayout

    abstract fun initAdapter(): CardapioAdapter

    abstract fun updateItemDataList(categorias: MutableList<CategoriasItem>?)

    abstract fun verificaCarrinho()

    abstract fun refazerPedidoHistorico(pedido: Pedido)

    /**
     * Called with the first visible position whenever the user scrolls the list.
     */
    abstract fun onScrolled(itemPosition: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cardapio)
        Analytics().initAnalytcs(this)

        localDB = PedidoLocalDB(this)
        enderecoLocal = EnderecoLocal(this)

        estabelecimentoId = intent.getIntExtra("ESTABELECIMENTO_ID", 0)
        deepLinkProduto = intent.getBooleanExtra("DEEP_LINK_PRODUTO", false)
        produtoDeepId = intent.getIntExtra("PRODUTO_DEEP_ID", 0)
        refazerPedido = intent.getBooleanExtra("REFAZER_PEDIDO", false)
        pedidoRefazer = intent.getSerializableExtra("REFAZER_PEDIDO_ITENS") as? Pedido

        initViews()
        carregarCardapio()
    }

    /**
     * Coming back from the cart or another screen, the list and the bar follow the stored cart.
     */
    override fun onResume() {
        super.onResume()
        if (cardapioAdapter != null) verificaCarrinho()
        updateCarrinho(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_cardapio))
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        headerView = findViewById(R.id.header_cardapio)
        tabLayout = findViewById(R.id.tab_cardapio)
        progressBar = findViewById(R.id.progress_cardapio)
        layoutCarrinho = findViewById(R.id.layout_carrinho)
        layoutCarrinho.setOnClickListener {
            startActivity(CarrinhoActivity.startIntent(this, estabelecimento))
        }

        findViewById<SearchView>(R.id.search_cardapio).setOnQueryTextListener(onQueryText())

        recyclerView = findViewById(R.id.recycler_cardapio)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val primeiro = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (!whenScroll && primeiro != RecyclerView.NO_POSITION) {
                    this@CardapioActivity.onScrolled(primeiro)
                }
            }
        })
    }

    private fun carregarCardapio() {
        progressBar.visibility = View.VISIBLE
        ApiClient().apply { init(this@CardapioActivity) }.obterEstabelecimento(estabelecimentoId, { response ->
            progressBar.visibility = View.GONE
            val resultado = response.estabelecimento
            if (resultado == null) {
                showSenakBarTop(response.mensagem ?: getString(R.string.cardapio_erro_carregar), false)
            } else {
                onEstabelecimentoCarregado(resultado)
            }
        }, {
            progressBar.visibility = View.GONE
            showSenakBarTop(getString(R.string.cardapio_erro_carregar), false)
        })
    }

    private fun onEstabelecimentoCarregado(resultado: Estabelecimento) {
        estabelecimento = resultado
        headerView.bind(resultado)
        mostrarCategorias(resultado.categorias)
        initTabs()
        updateCarrinho(true)

        if (deepLinkProduto) {
            resultado.categorias?.flatMap { it.produtos.orEmpty() }
                ?.firstOrNull { it.id == produtoDeepId }
                ?.let { showDialogDetalhe(it) }
        }
        if (refazerPedido) {
            pedidoRefazer?.let { refazerPedidoHistorico(it) }
        }
    }

    /**
     * Rebuilds the rows and the adapter from these categories, then marks the cart in them.
     */
    private fun mostrarCategorias(categorias: MutableList<CategoriasItem>?) {
        updateItemDataList(categorias)
        cardapioAdapter = initAdapter()
        recyclerView.adapter = cardapioAdapter
        verificaCarrinho()
    }

    //region TABS

    /**
     * One tab per category. The listener is set after the tabs, so the first tab's automatic
     * selection scrolls nothing.
     */
    private fun initTabs() {
        tabLayout.removeAllTabs()
        estabelecimento?.categorias?.forEach { categoria ->
            tabLayout.addTab(tabLayout.newTab().setText(categoria.nome))
        }
        currentTabIndex = 0
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (!whenScroll) currentTabIndex = tab.position
                onCategoryTabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {
                onCategoryTabSelected(tab)
            }
        })
    }

    /**
     * Selects the tab without scrolling the list to it.
     */
    fun selectTab(index: Int) {
        val anterior = whenScroll
        whenScroll = true
        tabLayout.getTabAt(index)?.select()
        whenScroll = anterior
    }

    /**
     * Puts the row at position at the top of the list. Scroll events of this move are not taken
     * as the user's, until the list has laid out.
     */
    fun scrollTo(position: Int, nomeCategoria: String?) {
        whenScroll = true
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        recyclerView.post { whenScroll = false }
        Analytics().logAnalytics_scroll_categoria(nomeCategoria ?: "", this)
    }

    //endregion

    //region SEARCH

    /**
     * Filters the menu by product name, ignoring case; categories left without products are
     * dropped. The tabs hide while a search is shown. An empty text shows the whole menu again.
     */
    fun onQueryText(): SearchView.OnQueryTextListener {
        return object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                filtrarProdutos(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filtrarProdutos(newText)
                return true
            }
        }
    }

    private fun filtrarProdutos(texto: String?) {
        val categorias = estabelecimento?.categorias ?: return
        if (texto.isNullOrBlank()) {
            tabLayout.visibility = View.VISIBLE
            mostrarCategorias(categorias)
        } else {
            tabLayout.visibility = View.GONE
            mostrarCategorias(categorias.mapNotNull { categoria ->
                val produtos = categoria.produtos?.filter { it.nome?.contains(texto.trim(), true) == true }
                if (produtos.isNullOrEmpty()) null else categoria.copy(produtos = produtos)
            }.toMutableList())
        }
    }

    //endregion

    //region CART

    /**
     * Shows the bar with the number of items in the stored cart and their total; it hides when
     * show is false or the cart is empty. The list is refreshed so its marks follow the cart.
     */
    fun updateCarrinho(show: Boolean) {
        val pedidos = SharedLocalBD.retornarPedidos(this)
        if (show && !pedidos.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.text_quantidade_carrinho).text =
                pedidos.sumOf { it.quantidade }.toString()
            findViewById<AppCompatTextView>(R.id.text_total_carrinho).text =
                formatCurrency(pedidos.sumOf { item ->
                    (item.preco + (item.acompanhamentos?.sumOf { it.preco } ?: 0.0)) * item.quantidade
                })
            layoutCarrinho.visibility = View.VISIBLE
        } else {
            layoutCarrinho.visibility = View.GONE
        }
        cardapioAdapter?.notifyDataSetChanged()
    }

    fun addPedido(produto: ProdutosItem) {
        addPedidoItem(produto.toPedidoItemViewModel())
    }

    /**
     * A screen that handles adds itself (OnAddProdutoByDetalheClick) gets the item; otherwise it
     * is appended to the stored cart. The establishment is kept for the cart opened elsewhere.
     */
    fun addPedidoItem(item: PedidoItemViewModel) {
        SharedLocalBD.setEstabelecimento(this, estabelecimento)
        if (this is OnAddProdutoByDetalheClick) {
            onAddPedidoItem(item, null, false)
        } else {
            localDB.adicionarItemPedido(item)
            updateCarrinho(true)
        }
    }

    /**
     * Takes one unit of the product out of the stored cart: the last stored item of it loses one
     * of its quantidade, or goes when it had one. The other items keep their order.
     */
    fun removePedido(produto: ProdutosItem) {
        val pedidos = SharedLocalBD.retornarPedidos(this) ?: return
        val item = pedidos.lastOrNull { it.produtoId == produto.id } ?: return
        item.quantidade = item.quantidade - 1
        SharedLocalBD.excluirPedido(this)
        pedidos.filter { it !== item || it.quantidade > 0 }.forEach { localDB.adicionarItemPedido(it) }
        updateCarrinho(true)
    }

    /** Whether the establishment's current menu holds this product (a repeated order skips the others). */
    fun noCardapio(produtoId: Int?) = estabelecimento?.categorias?.any { c -> c.produtos?.any { it.id == produtoId } == true } == true

    /**
     * Tells the user why the establishment takes no order now.
     */
    fun checaStatusEstabelecimento() {
        val mensagem = if (estabelecimento?.status == StatusEstabelecimento.MANUTENCAO) {
            getString(R.string.cardapio_estabelecimento_manutencao)
        } else {
            getString(R.string.cardapio_estabelecimento_fechado)
        }
        showSenakBarTop(mensagem, false)
    }

    //endregion

    //region DETALHE

    /**
     * The product with its accompaniment groups as checkboxes and a quantity. A group takes at
     * most maximo items (0 means no limit), and the product is added only when every group has at
     * least minimo. The item added carries only the chosen accompaniments.
     */
    fun showDialogDetalhe(produto: ProdutosItem) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_detalhe_produto, null)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        var quantidade = 1
        val preco = CartHelper.preco(produto)

        view.findViewById<AppCompatTextView>(R.id.text_nome_detalhe).text = produto.nome
        view.findViewById<AppCompatTextView>(R.id.text_descricao_detalhe).text = produto.descricao
        view.findViewById<AppCompatTextView>(R.id.text_preco_detalhe).text = formatCurrency(preco)

        val layoutGrupos = view.findViewById<LinearLayout>(R.id.layout_acompanhamentos_detalhe)
        val marcados = produto.acompanhamentos.map { grupo ->
            val maximo = grupo.maximo ?: 0
            layoutGrupos.addView(AppCompatTextView(this).apply {
                text = getString(R.string.cardapio_grupo_acompanhamento, grupo.nome ?: "", grupo.minimo ?: 0, maximo)
            })
            val caixas = grupo.itens.orEmpty().map { item ->
                AppCompatCheckBox(this).apply {
                    text = getString(R.string.cardapio_item_acompanhamento, item.nome ?: "", formatCurrency(item.valor ?: 0.0))
                    layoutGrupos.addView(this)
                }
            }
            caixas.forEach { caixa ->
                caixa.setOnCheckedChangeListener { _, marcado ->
                    if (marcado && maximo > 0 && caixas.count { it.isChecked } > maximo) {
                        caixa.isChecked = false
                        Toast.makeText(this, getString(R.string.cardapio_maximo_grupo, maximo, grupo.nome ?: ""), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            caixas
        }

        val textQuantidade = view.findViewById<AppCompatTextView>(R.id.text_quantidade_detalhe)
        textQuantidade.text = quantidade.toString()
        view.findViewById<AppCompatButton>(R.id.bt_menos_detalhe).setOnClickListener {
            if (quantidade > 1) quantidade--
            textQuantidade.text = quantidade.toString()
        }
        view.findViewById<AppCompatButton>(R.id.bt_mais_detalhe).setOnClickListener {
            quantidade++
            textQuantidade.text = quantidade.toString()
        }

        view.findViewById<AppCompatButton>(R.id.bt_confirmar_detalhe).setOnClickListener {
            val selecionados = mutableListOf<AcompanhamentosItem>()
            produto.acompanhamentos.forEachIndexed { index, grupo ->
                val itens = grupo.itens.orEmpty().filterIndexed { i, _ -> marcados[index][i].isChecked }
                if (itens.size < (grupo.minimo ?: 0)) {
                    Toast.makeText(this, getString(R.string.cardapio_minimo_grupo, grupo.minimo ?: 0, grupo.nome ?: ""), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (itens.isNotEmpty()) selecionados.add(grupo.copy(itens = itens))
            }
            addPedidoItem(produto.copy(acompanhamentos = selecionados).toPedidoItemViewModel(selecionados, quantidade))
            dialog.dismiss()
        }

        dialog.show()
    }

    //endregion

    /**
     * A message over the top of the screen, green for success and red otherwise.
     */
    fun showSenakBarTop(msg: String, sucesso: Boolean) {
        showSneakBarTop(findViewById(android.R.id.content), msg, if (sucesso) R.color.sucesso else R.color.erro,
            if (sucesso) R.drawable.icn_check_white else R.drawable.iconex)
    }

    fun logAnalytics_add_cart(quantidade: String, produtoId: String, preco: Double, nome: String) {
        Analytics().logAnalytics_add_cart(quantidade, produtoId, preco, nome, this)
    }

    fun logAnalytics_view_produto(produtoId: String, valor: Double) {
        Analytics().logAnalytics_view_produto(produtoId, valor, this)
    }

    /**
     * Whether the user chose delivery, as stored on the device.
     */
    class EnderecoLocal(private val context: Context) {
        fun isDelivery() = SharedLocalBD.isDelivery(context)
    }
}
