/*
 * Runs the horizontal menu screen, where the activity itself answers every click, tab and product
 * callback from CardapioHorizontalAdapter. Tab taps scroll the shared itemDataList to the matching
 * category, and list scrolls move the tab through currentTabIndex. Adding or removing a product
 * first changes the quantidadeCarrinho counters on the matching list entries, then records the
 * order change through addPedido or removePedido. Past orders can be rebuilt into cart items, and
 * verificaCarrinho recomputes the points shown from the saved orders.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal

import android.content.Context
import android.content.Intent
import com.google.android.material.tabs.TabLayout
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ItensItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.Accompaniment
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.BeneficioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.PremioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.CardapioHorizontalAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnCardapioHorizontalListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.adapter.CardapioCategoriaActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toListCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toPedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CardapioHorizontalHorizontalActivity : CardapioActivity(), OnCardapioHorizontalListener, OnProdutoChangeListener,
    PremioAdapter.OnPremioClick,
    BeneficioAdapter.OnBeneficioClick,
    CardapioVerticalAdapter.OnProdutoItemClick {


    /**
     * The adapter receives this activity for every listener, so user actions in the list come back
     * to the overrides below; itemDataList and estabelecimento are read at creation time.
     */
    override fun initAdapter(): CardapioAdapter {
        return CardapioHorizontalAdapter(
            context = this,
            itemDataList = itemDataList,
            estabelecimento = estabelecimento,
            onCardapioHorizontalListener = this,
            onProdutoChangeListener = this,
            onPremioClick = this,
            onCategoryTabSelectedListener = this,
            onQueryTextListener = onQueryText(),
            onProdutoItemClick = this,
            onBeneficioClick = this,
        )
    }

    override fun onCategoryTabSelected(tab: TabLayout.Tab) {
        // Returns early while whenScroll is true, and on an empty list, where tab.position would
        // have nothing to index.
        if (whenScroll) return
        if (itemDataList.isEmpty()) return
        // The tab position is used directly as an index into itemDataList, and a scroll only
        // happens when that entry is a category header.
        val tabSelected = itemDataList[tab.position]
        if (tabSelected is CardapioCategoriaItemData) {
            // The target is the index of the first category entry whose nome equals the tapped
            // one; with entries [A, B, C] and tab 1 landing on B, scrollPosition is 1.
            val scrollPosition = itemDataList
                .filterIsInstance<CardapioCategoriaItemData>()
                .firstOrNull {
                    it.categoria.nome.equals(tabSelected.categoria.nome)
                }
                .let { itemDataList.indexOf(it as CardapioCategoriaItemData) }
            scrollTo(scrollPosition, tabSelected.categoria.nome)
        }
    }

    override fun onScrolled(itemPosition: Int) {
        // Receives the list position now in view; when that item is a category, its index within
        // estabelecimento.categorias becomes the tab to highlight.
        val itemSelected = itemDataList[itemPosition]
        if (itemSelected is CardapioCategoriaItemData) {
            val categoriaSelected =
                estabelecimento?.categorias?.firstOrNull { it.nome == itemSelected.categoria.nome }
            val tabPosition = estabelecimento?.categorias?.indexOf(categoriaSelected)

            // selectTab runs only when the index changes, so repeated scroll callbacks inside one
            // category do not reselect the same tab; a null establishment or category list leaves
            // the tab unchanged.
            if (tabPosition != null && tabPosition != currentTabIndex) {
                currentTabIndex = tabPosition
                selectTab(currentTabIndex)
            }
        }
    }

    override fun updateItemDataList(categorias: MutableList<CategoriasItem>?) {
        // A null list leaves itemDataList unchanged; otherwise the list is replaced with category
        // entries built with the establishment's logo.
        categorias?.let {
            val icon = estabelecimento?.imagem?.logo
            itemDataList = it.toListCategoriaItemData(icon) as MutableList<ListItem>
        }
    }

    override fun verificaCarrinho() {
        // Points come from the sum of nivel over the saved orders, where a null nivel counts as 0;
        // orders with nivel 2.0, null and 3.5 give 5.5.
        var pontos = 0.0
        val pedidoList = SharedLocalBD.retornarPedidos(this)
        if (pedidoList != null && pedidoList.isNotEmpty()) {
            for (item in pedidoList) {
                pontos += item.nivel ?: 0.0
            }
            // setPontosUsuario exists only on CardapioHorizontalAdapter, so any other adapter type
            // is skipped.
            cardapioAdapter?.run {
                if (this is CardapioHorizontalAdapter) {
                    setPontosUsuario(pontos)
                }
            }
        } else {
            // With no saved orders, the establishment's pontosUsuario is shown instead, or 0.0
            // when it is null.
            cardapioAdapter?.run {
                if (this is CardapioHorizontalAdapter) {
                    setPontosUsuario(estabelecimento?.pontosUsuario ?: 0.0)
                }
            }
        }
        (CartHelper.categoriasComDadosPedido(
            this,
            estabelecimento?.categorias,
            estabelecimento?.imagem?.logo
        ) as? MutableList<ListItem>)?.let { itemDataList = it }
    }

    /**
     * Logs the add-to-cart event with quantity "1", then opens the detail dialog when any
     * accompaniment group has a minimo above zero, so the required choices can be made. Otherwise
     * the product goes straight to the cart. A null minimo counts as 0.
     */
    override fun onItemAdicionado(produto: ProdutosItem) {
        logAnalytics_add_cart("1", produto.id.toString(), produto.valor, produto.nome ?: "")
        if (produto.acompanhamentos.isNotEmpty()) {
            val temCombos: Boolean = produto.acompanhamentos.any { it.minimo ?: 0 > 0 }
            if (temCombos) {
                logAnalytics_view_produto(produto.id.toString(), produto.valor)
                showDialogDetalhe(produto)
            } else {
                updateListAndAddPedido(produto)
            }
        } else {
            updateListAndAddPedido(produto)
        }
    }

    override fun onItemRemovido(produto: ProdutosItem) {
        // Mirrors the add path: the on-screen counter goes down and the product is removed from
        // the order.
        updateListAndRemovePedido(produto)
    }

    override fun onItemClick(produto: ProdutosItem) {
        showDialogDetalhe(produto)
    }

    /**
     * Each history item's accompaniments become one AcompanhamentosItem per response, each holding
     * a single ItensItem with the code, name, value (0.0 when null) and groupId, and with minimo
     * and maximo set to 0.
     */
    override fun refazerPedidoHistorico(pedido: Pedido) {
        var produtoIsNotActive = false
        for (item in pedido.pedidoItems) {
            val acomp: MutableList<AcompanhamentosItem> = mutableListOf()

            item.acompanhamentos.forEach { response: Accompaniment ->
                acomp.add(
                    AcompanhamentosItem(
                        maximo = 0,
                        itens = mutableListOf(
                            ItensItem(
                                "",
                                response.code,
                                response.name,
                                response.value ?: 0.0,
                                0.0,
                                false,
                                1,
                                response.groupId
                            )
                        ),
                        statusId = true,
                        checkbox = false,
                        minimo = 0,
                        nome = "",
                        tipoCalculoCustomizacao = response.customizationTyoeId,
                        promocional = false
                    )
                )
            }

            // The product takes its description, note, id, name, value and delivery from the
            // history item, and noCardapio receives the produtoId; the other arguments are fixed
            // constants.
            val produto = ProdutosItem(
                item.descricao,
                item.observacao,
                acomp,
                item.produtoId,
                "",
                0,
                item.produto,
                item.valor,
                item.valor,
                0.0,
                item.delivery,
                noCardapio(item.produtoId),
                "",
                "",
                false,
                false,
                0.0,
                0.0,
                0,
                0,
                false,
                0.0,
                0,
                0,
                false,
                0,
                false,
                0,
                true
            )

            // Only products whose statusId is true are added, with the item's original quantidade.
            // Any other product sets the flag, and the loop still adds the remaining items.
            if (produto.statusId) {
                addPedidoItem(produto.toPedidoItemViewModel(acomp, item.quantidade))
            } else {
                produtoIsNotActive = true
            }
        }


        // The snackbar appears once after the loop, however many items were skipped.
        if (produtoIsNotActive) {
            showSenakBarTop(
                "Ops! Algum produto do seu pedido est\u00e1 indispon\u00edvel no momento mas adicionamos os demais ao seu carrinho.",
                false
            )
        }
    }

    override fun onRefazerPedido(produtos: List<ProdutosItem>) {
        // Each product is marked pedidoRepetido and added once with quantity 1 and its own
        // accompaniments; the list counters are not changed here.
        produtos.forEach {
            it.pedidoRepetido = true
            addPedidoItem(it.toPedidoItemViewModel(it.acompanhamentos, 1))
        }
    }

    override fun onSelectPremio(item: ProdutosItem, index: Int) {
        produtoDetalhe(item)
    }

    override fun onSelectBeneficio(item: ProdutosItem, index: Int) {
        produtoDetalhe(item)
    }

    override fun onResgatarBeneficio(item: ProdutosItem, index: Int) {
        // Redeeming a benefit follows the normal add path, including the analytics event and the
        // dialog for required accompaniments.
        onItemAdicionado(item)
    }

    override fun onVerTudoClickListener(categoria: CategoriasItem) {
        // The establishment is saved to SharedLocalBD before the category screen starts, because
        // that screen receives only categoriaId, which must be non-null for the !! to pass.
        SharedLocalBD.setEstabelecimento(this, estabelecimento)
        startActivity(
            CardapioCategoriaActivity.startIntent(
                this,
                categoria.categoriaId!!
            )
        )
        // Slides the new screen in from the right while this one holds.
        overridePendingTransition(R.anim.right_in, R.anim.hold)
    }

    //region PRIVATE METHODS

    private fun produtoDetalhe(itemProduto: ProdutosItem) {
        // Flattens every product shown under any category so the tapped item can be looked up by
        // id.
        val listProdutoRelacionado =
            itemDataList
                .filterIsInstance<CardapioCategoriaItemData>()
                .flatMap { categoriaItemData -> categoriaItemData.produtos }

        val produtoSelected = listProdutoRelacionado
            .firstOrNull { it.produto.id == itemProduto.id }

        // No dialog opens when the item is in the menu list and is either promotional or has a
        // positive cupomId; promocional must be non-null because of the !!.
        if (produtoSelected != null && (itemProduto.promocional!! || itemProduto.cupomId ?: 0 > 0)) {
            return
        }

        // An inactivated promotion also opens nothing, whether or not the item is in the list.
        if (itemProduto.promocional!! && itemProduto.promocaoInativada!!) {
            return
        }

        logAnalytics_view_produto(itemProduto.id.toString(), itemProduto.valor)
        showDialogDetalhe(itemProduto)
    }

    private fun updateListAndAddPedido(produto: ProdutosItem) {
        // Every entry with a matching id, in every category, gets quantidadeCarrinho raised by
        // one, so a product listed in two categories shows the new count in both before addPedido
        // records it.
        itemDataList.filterIsInstance<CardapioCategoriaItemData>()
            .forEach { categoriaItemData ->
                categoriaItemData.produtos.forEach { itemData ->
                    if (itemData.produto.id == produto.id) {
                        itemData.quantidadeCarrinho = itemData.quantidadeCarrinho + 1
                    }
                }
            }
        addPedido(produto)
    }

    private fun updateListAndRemovePedido(produto: ProdutosItem) {
        // The same counter walk as the add path, lowering every matching entry by one before
        // removePedido runs.
        itemDataList.filterIsInstance<CardapioCategoriaItemData>()
            .forEach { categoriaItemData ->
                categoriaItemData.produtos.forEach { itemData ->
                    if (itemData.produto.id == produto.id) {
                        itemData.quantidadeCarrinho = itemData.quantidadeCarrinho - 1
                    }
                }
            }
        removePedido(produto)
    }

    //endregion

    companion object {
        /**
         * Packs the launch options into extras under fixed keys; with only the establishment id
         * given, the flags are false, produtoId is 0 and pedido is null.
         */
        fun startIntent(
            context: Context,
            estabelecimentoId: Int,
            fromPedidos: Boolean = false,
            deepLinkProduto: Boolean = false,
            produtoId: Int = 0,
            refazerPedido: Boolean = false,
            pedido: Pedido? = null
        ): Intent =
            Intent(context, CardapioHorizontalHorizontalActivity::class.java)
                .putExtra("ESTABELECIMENTO_ID", estabelecimentoId)
                .putExtra("FROM_PEDIDOS", fromPedidos)
                .putExtra("DEEP_LINK_PRODUTO", deepLinkProduto)
                .putExtra("PRODUTO_DEEP_ID", produtoId)
                .putExtra("REFAZER_PEDIDO", refazerPedido)
                .putExtra("REFAZER_PEDIDO_ITENS", pedido)
    }

}
