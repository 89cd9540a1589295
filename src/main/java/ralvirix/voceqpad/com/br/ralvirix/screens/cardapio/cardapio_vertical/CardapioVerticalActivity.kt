/*
 * Shows an establishment's menu as one vertical list and handles adding its products to the cart.
 * updateItemDataList flattens the categories into itemDataList, with a header row and then product
 * or cluster rows for each category, and initAdapter hands a copy of that list to
 * CardapioVerticalAdapter. Scrolling and tab selection keep each other in step by matching
 * category names. Cart actions store PedidoItemViewModel entries through localDB and
 * SharedLocalBD, then mirror the stored product ids into the adapter with addItemInCarrinho and
 * setPontosUsuario. Past orders can be replayed into the cart.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical

import android.content.Context
import android.content.Intent

import com.google.android.material.tabs.TabLayout

import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ItensItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.Produto
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.PedidoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.CardapioActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter.CardapioAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.BeneficioItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ClusterPremio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.HeaderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemProduto
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.RefazerPedido
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.view_model.CategoriaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.CartHelper
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model.toPedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class CardapioVerticalActivity : CardapioActivity(),
    CardapioVerticalAdapter.OnProdutoItemClick, OnProdutoChangeListener, OnAddProdutoByDetalheClick {

    override fun initAdapter(): CardapioAdapter {
        // The adapter gets a snapshot of itemDataList taken with toList(), so rows added to
        // itemDataList later are not in this adapter. The activity itself is passed for each of
        // the listener parameters.
        return CardapioVerticalAdapter(
            itemDataList.toList(),
            this,
            estabelecimento,
            this,
            this,
            this,
            this,
            this,
            onQueryText()
        )
    }

    /**
     * Rebuilds each line of a past order as a ProdutosItem and adds it to the cart. Lines whose
     * product fails the statusId check are skipped, and one message about them is shown after the
     * loop.
     */
    override fun refazerPedidoHistorico(pedido: Pedido) {

        var pedidoFail = false

        pedido.pedidoItems.forEach { item ->

            val itensHistorico: MutableList<AcompanhamentosItem> = ArrayList()

            // The `item` declared inside this lambda is local to it, so the ProdutosItem built
            // below still reads the order line.
            item.acompanhamentos.forEach { acompanhamento ->

                val item = ItensItem(
                    afetaQtd = "",
                    code = acompanhamento.code,
                    name = acompanhamento.name,
                    price = acompanhamento.value ?: 0.0,
                    qtdMax = 0.0,
                    selected = false,
                    qtdMin = 1,
                    groupId = acompanhamento.groupId
                )

                val acompanhamentosSelecionados = mutableListOf<ItensItem>()
                acompanhamentosSelecionados.add(item)


                // Each past add-on becomes its own AcompanhamentosItem group holding exactly one
                // ItensItem. Two add-ons on one line therefore give two groups.
                itensHistorico.add(
                    AcompanhamentosItem(
                        0,
                        acompanhamentosSelecionados,
                        true,
                        false,
                        0,
                        "",
                        acompanhamento.customizationTyoeId,
                        false
                    )
                )


            }

            val produto = ProdutosItem(
                item.descricao,
                item.observacao,
                itensHistorico,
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

            // One unavailable product does not stop the loop. The other lines are still added with
            // their original quantidade.
            if (produto.statusId) {
                addPedidoItem(produto.toPedidoItemViewModel(itensHistorico, item.quantidade))
            } else {
                pedidoFail = true
            }
        }

        // The message is shown once, however many lines failed.
        if (pedidoFail) {
            val message =
                "Ops! Algum produto do seu pedido está indisponível no " + "momento mas adicionamos os demais ao seu carrinho."
            showSenakBarTop(message, false)

        }
    }

    /**
     * Rebuilds itemDataList from scratch. A null categorias leaves it empty. Each category adds
     * one HeaderItem. It then adds either a single cluster row (benefit, repeat order or prize,
     * checked in that order) or one ItemProduto per product. Each category needs a non-empty
     * produtos list and non-null nome, promocional, cupom and premio; otherwise first() or !!
     * throws.
     */
    override fun updateItemDataList(categorias: MutableList<CategoriasItem>?) {
        itemDataList.clear()
        categorias?.let { categoriaList ->

            for (categoriasItem in categoriaList) {
                val promocional = categoriasItem.promocional
                val produto = categoriasItem.produtos!!.first()
                if (categoriasItem.ultimoPedido == true) {
                    // The rename has to come before nome is read below, so the header and the
                    // product rows carry "Peça novamente".
                    categoriasItem.nome = "Peça novamente"
                }
                val nome = categoriasItem.nome!!
                val categoria = CategoriaViewModel(
                    nome = nome,
                    promocional = promocional!!,
                    cupom = categoriasItem.cupom!!,
                    premio = categoriasItem.premio!!
                )

                this.itemDataList.add(HeaderItem(categoria))

                // Whether the whole category is a benefit cluster is decided only by its first
                // product.
                if (produto.beneficioAtivo == true) {
                    categoriasItem.produtos?.let { produtosItemList ->

                        this.itemDataList.add(BeneficioItem(produtos = produtosItemList))
                    }

                } else if (categoriasItem.ultimoPedido == true) {

                    // Products are flagged as repeated before being wrapped, so the RefazerPedido
                    // row sees the flag.
                    categoriasItem.produtos?.forEach { produtosItem ->
                        produtosItem.pedidoRepetido = true
                    }

                    categoriasItem.produtos?.let { list ->
                        this.itemDataList.add(RefazerPedido(list))
                    }
                } else if (categoriasItem.premio == true) {

                    categoriasItem.produtos?.let { list ->
                        this.itemDataList.add(ClusterPremio(list))
                    }


                } else {
                    // categoriaId is copied onto each product before it is wrapped. onScrolled
                    // later finds the tab for a product row through produto.categoria.
                    categoriasItem.produtos?.forEach { produtosItem ->
                        produtosItem.categoriaId = categoriasItem.categoriaId

                        this.itemDataList.add(
                            ItemProduto(
                                Produto(
                                    produtosItem,
                                    nome,
                                    categoriasItem.categoriaId ?: 0,
                                    promocional
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Empty overload without arguments; it leaves itemDataList unchanged.
     */
    fun updateItemDataList() {}

    /**
     * Resyncs the adapter's cart markers from the stored orders. With nothing stored, the points
     * come from the establishment's pontosUsuario, or 0.0 if that is null. Otherwise they are the
     * sum of nivel over stored items: entries with nivel 10.0, 5.0 and null give 15.0.
     */
    override fun verificaCarrinho() {
        val pedidosExistentes = SharedLocalBD.retornarPedidos(this)
        if (pedidosExistentes == null || pedidosExistentes.size == 0) {
            val adapter = cardapioAdapter as? CardapioVerticalAdapter
            adapter?.setPontosUsuario(estabelecimento?.pontosUsuario ?: 0.0)
            adapter?.cleanItemInCarrinho()
        } else {
            val adapter = cardapioAdapter as? CardapioVerticalAdapter
            adapter?.cleanItemInCarrinho()
            var totalNivel = 0.0
            pedidosExistentes.forEach { produto ->
                val nivel = produto.nivel ?: 0.0
                totalNivel += nivel

            }
            adapter?.setPontosUsuario(totalNivel)
            // Every stored entry is marked, so the same produtoId can be passed more than once.
            pedidosExistentes.forEach { produto ->

                adapter?.addItemInCarrinho(produto.produtoId!!)

            }
        }
    }

    override fun onCategoryTabSelected(tab: TabLayout.Tab) {
        // Skipped while whenScroll is set or the list is empty. The tab position indexes the
        // header rows, so tabs must be in the same order as the headers, and a position past the
        // last header throws.
        if (!whenScroll && itemDataList.isNotEmpty()) {
            val headerItems = itemDataList.filterIsInstance<HeaderItem>()

            val selectedHeader = headerItems[tab.position]
            // find returns the first header with that name. If two categories are both named
            // "Bebidas", the tab for the second one scrolls to the first.
            val targetHeader = headerItems.find { it.categoria.nome == selectedHeader.categoria.nome } ?: return

            val position = itemDataList.indexOf(targetHeader)
            scrollTo(position, selectedHeader.categoria.nome)
        }
    }

    /**
     * Only header rows and product rows move the tab. For cluster rows (benefit, prize, repeat
     * order) the current tab is kept.
     */
    override fun onScrolled(itemPosition: Int) {
        val currentItem = itemDataList[itemPosition]
        var categoria: CategoriasItem? = null
        if (currentItem is HeaderItem) {
            categoria = estabelecimento!!.categorias?.find { it.nome == currentItem.categoria.nome }
            val tabIndex = estabelecimento!!.categorias?.indexOf(categoria)
            // selectTab is called only when the index actually changes, which avoids reselecting
            // the same tab on every scroll step.
            if (tabIndex != null && tabIndex != currentTabIndex) {
                // Atualiza a aba selecionada
                currentTabIndex = tabIndex
                selectTab(currentTabIndex)
            }
        } else if (currentItem is ItemProduto) {
            categoria = estabelecimento?.categorias?.find { it.nome == currentItem.produto.categoria }
            val tabIndex = estabelecimento?.categorias?.indexOf(categoria)
            if (tabIndex != null && tabIndex != currentTabIndex) {
                // Atualiza a aba selecionada
                currentTabIndex = tabIndex
                selectTab(currentTabIndex)
            }
        }

    }

    override fun onItemRemovido(produto: ProdutosItem) {

        // não se aplica a esta escolha visual.
    }

    /**
     * Logs an add-to-cart of quantity 1 before deciding anything. A product with an add-on group
     * whose minimo is above 0 opens the detail dialog instead of being added directly. Groups with
     * minimo null or 0 count as optional.
     */
    override fun onItemAdicionado(produto: ProdutosItem) {
        enderecoLocal.isDelivery()
        logAnalytics_add_cart(
            quantidade = "1",
            produtoId = produto.id.toString(),
            preco = produto.valor,
            nome = produto.nome ?: ""
        )
        if (produto.acompanhamentos.isNotEmpty()) {
            val produtoPossuiAcompanhamentoObrigatorio =
                produto.acompanhamentos.any { it.minimo != null && it.minimo!! > 0 }
            if (produtoPossuiAcompanhamentoObrigatorio) {
                logAnalytics_view_produto(produto.id!!.toString(), produto.valor)
                showDialogDetalhe(produto)
            } else {
                addPedido(produto)
            }
        } else {
            addPedido(produto)
        }
    }

    // Callbacks para os botões do adapter

    override fun onItemClick(produto: ProdutosItem) {
        // Abrir detalhes do produto
        produtoDetalhe(produto)

    }

    /**
     * Each product is added with quantity 1 and with whatever acompanhamentos it currently holds.
     */
    override fun onRefazerPedido(produtos: List<ProdutosItem>) {
        produtos.forEach {
            it.pedidoRepetido = true
            // Aqui você refaz o pedido
            addPedidoItem(it.toPedidoItemViewModel(it.acompanhamentos, 1))
        }
    }

    override fun onSelectPremio(item: ProdutosItem, index: Int) {

        //Cluster de premios você deve ser redirecionado para pagina deste produto
        produtoDetalhe(item)
    }

    override fun onSelectBeneficio(item: ProdutosItem, index: Int) {
        // cluster beneficio ir para a tela de detalhamento do produto.
        produtoDetalhe(item)
    }

    /**
     * Redeeming a benefit takes the same path as the add button, including the required add-on
     * check.
     */
    override fun onResgatarBeneficio(item: ProdutosItem, index: Int) {
        // resgatar de forma automatica.
        onItemAdicionado(
            item,
        )
    }

    /**
     * The event is logged even when the item ends up not being stored. When the establishment is
     * neither ABERTO nor SEM_COMUNICACAO, checaStatusEstabelecimento runs and nothing is stored.
     * This includes a null estabelecimento.
     */
    override fun onAddPedidoItem(
        pedidoItemViewModel: PedidoItemViewModel,
        index: Int?,
        sugestao: Boolean
    ) {
        logAnalytics_add_cart(
            pedidoItemViewModel.quantidade.toString(),
            pedidoItemViewModel.produtoId.toString(),
            pedidoItemViewModel.preco,
            pedidoItemViewModel.produtoNome ?: ""
        )

        if (estabelecimento?.status != StatusEstabelecimento.ABERTO && estabelecimento?.status != StatusEstabelecimento.SEM_COMUNICACAO) {
            checaStatusEstabelecimento()
        } else {
            val pedidoExistente = SharedLocalBD.retornarPedidos(this)
            // Only a null result takes this branch. An empty stored list goes to the merge branch,
            // where the loop does nothing and the new item is still added.
            if (pedidoExistente == null) {
                adicionaPedido(localDB, pedidoItemViewModel)

                val adapter = cardapioAdapter as? CardapioVerticalAdapter
                adapter?.addItemInCarrinho(
                    pedidoItemViewModel.produtoId!!,
                    pedidoItemViewModel.nivel
                )
            } else {
                val adapter = cardapioAdapter as? CardapioVerticalAdapter
                adapter?.cleanItemInCarrinho()
                // The stored list is already in memory, so it is cleared here and then written
                // back entry by entry. Without the delete, every existing entry would be stored
                // twice.
                SharedLocalBD.excluirPedido(this)
                var added = true
                pedidoExistente.forEach { item ->
                    if (item.produtoId == pedidoItemViewModel.produtoId) {
                        // Only the first stored entry with the same produtoId that
                        // CartHelper.isEquals accepts is merged. Its quantity is summed (2 + 1 =
                        // 3), and `added` stops any later match from being merged too.
                        if (added && CartHelper.isEquals(item, pedidoItemViewModel)) {
                            item.quantidade = item.quantidade + pedidoItemViewModel.quantidade
                            added = false
                        }
                    }
                    adicionaPedido(localDB, item)
                    adapter?.addItemInCarrinho(item.produtoId!!)
                }
                // The new product is marked with its nivel whether it was merged or appended.
                adapter?.addItemInCarrinho(
                    pedidoItemViewModel.produtoId!!,
                    pedidoItemViewModel.nivel
                )
                if (added) {
                    adicionaPedido(localDB, pedidoItemViewModel)
                }
            }

            // The cart is updated once more here, even though each adicionaPedido call has already
            // called updateCarrinho(true).
            updateCarrinho(true)
        }

    }

    /**
     * Opens the product detail dialog, unless one of two cases holds. A product already in the
     * adapter's produtosAdicionados is not reopened if it is promotional or has a cupomId above 0.
     * A promotional product with promocaoInativada set is never opened. Both flags and id must be
     * non-null.
     */
    private fun produtoDetalhe(itemProduto: ProdutosItem) {

        val produtosPedidoRealizado =
            (cardapioAdapter as? CardapioVerticalAdapter)?.produtosAdicionados
        val produtoJaAdicionado = produtosPedidoRealizado?.find { it == itemProduto.id!! }

        if (produtoJaAdicionado != null && (itemProduto.promocional!! || (itemProduto.cupomId
                ?: 0) > 0)
        ) {
            return
        } else if (itemProduto.promocional!! && itemProduto.promocaoInativada!!) {
            return
        }


        logAnalytics_view_produto(itemProduto.id!!.toString(), itemProduto.valor)

        showDialogDetalhe(itemProduto)
    }

    /**
     * Writes one item to localDB and then calls updateCarrinho(true). In the merge loop this
     * happens once per stored entry.
     */
    private fun adicionaPedido(
        localDB: PedidoLocalDB,
        item: PedidoItemViewModel
    ) {
        localDB.adicionarItemPedido(item)
        updateCarrinho(true)
    }

    companion object {

        /**
         * Builds the launch Intent, putting each argument under a fixed string key. Passing pedido
         * through putExtra requires Pedido to be Parcelable or Serializable. Without arguments,
         * produtoId is 0, pedido is null and every flag is false.
         */
        fun startIntent(
            context: Context,
            estabelecimentoId: Int,
            fromPedidos: Boolean = false,
            deepLinkProduto: Boolean = false,
            produtoId: Int = 0,
            refazerPedido: Boolean = false,
            pedido: Pedido? = null,

            ) = Intent(context, CardapioVerticalActivity::class.java)
            .putExtra("ESTABELECIMENTO_ID", estabelecimentoId)
            .putExtra("FROM_PEDIDOS", fromPedidos)
            .putExtra("DEEP_LINK_PRODUTO", deepLinkProduto)
            .putExtra("PRODUTO_DEEP_ID", produtoId)
            .putExtra("REFAZER_PEDIDO", refazerPedido)
            .putExtra("REFAZER_PEDIDO_ITENS", pedido)


    }


}
