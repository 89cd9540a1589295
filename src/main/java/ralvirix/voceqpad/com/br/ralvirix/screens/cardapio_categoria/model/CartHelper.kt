/*
 * Turns menu products into cart item view models and menu categories into horizontal menu rows,
 * then counts how often each product appears in the stored cart. categoriasComDadosPedido runs the
 * flow: toListCategoriaItemData picks a prize row, a reorder row or a regular category row for
 * each category, wrapping products with toListProdutoItemData. Only the regular rows then pass
 * through atualizarComDadosPedido, which reads stored orders from SharedLocalBD. CartHelper.preco
 * gives the unit price for both toPedidoItemViewModel overloads, and isEquals decides when two
 * cart items are the same line.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.model

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentosItem
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioCategoriaItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model.CardapioPremioItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder.CardapioProdutoItemData
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.RefazerPedido
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * Builds a cart item for the product alone, with quantidade defaulting to 1 and preco from
 * CartHelper.preco. Other fields are copied from the product, and produtoItem keeps a reference to
 * the product itself.
 */
fun ProdutosItem.toPedidoItemViewModel(quantidade: Int = 1): PedidoItemViewModel {
    return PedidoItemViewModel().apply {
        preco = CartHelper.preco(this@toPedidoItemViewModel)
        this.quantidade = quantidade
        observacao = this@toPedidoItemViewModel.observacao
        produtoId = id
        produtoNome = nome
        descricao = this@toPedidoItemViewModel.descricao
        acompanhamentos = null
        produtoItem = this@toPedidoItemViewModel
        precoEmbalagem = valorEmbalagem
        delivery = this@toPedidoItemViewModel.delivery
        cupomId = this@toPedidoItemViewModel.cupomId
        pontos = this@toPedidoItemViewModel.pontos
        nivel = this@toPedidoItemViewModel.nivel
        fidelidadeProdutoPremioId = this@toPedidoItemViewModel.fidelidadeProdutoPremioId
        fidelidadeModeloPontosId = this@toPedidoItemViewModel.fidelidadeModeloPontosId
        categoriaId = this@toPedidoItemViewModel.categoriaId

        acompanhamentos = listOf()
        beneficioAtivo = this@toPedidoItemViewModel.beneficioAtivo
        fidelidadeBeneficioId = this@toPedidoItemViewModel.fidelidadeBeneficioId
        pedidoRepetido = this@toPedidoItemViewModel.pedidoRepetido

        // The built lists are not kept; acompanhamentos stays empty
        this@toPedidoItemViewModel.acompanhamentos.map { grupo ->
            grupo.itens?.map { item ->
                acompanhamentos?.plus(AcompanhamentoItemViewModel(item.codigo, item.descricao, item.nome, item.valor, 0.0, 0, true, "", grupo.nome ?: "", item.valorDelivery, item.delivery, item.grupoId, grupo.tipoCalculoCustomizacao, grupo.promocional))
            } ?: listOf()
        }
    }
}

/**
 * This copies the same fields as the single-argument version, but fills acompanhamentos from the
 * groups it is given (the chosen ones).
 */
fun ProdutosItem.toPedidoItemViewModel(grupos: List<AcompanhamentosItem>, quantidade: Int = 1): PedidoItemViewModel {
    return PedidoItemViewModel().apply {
        preco = CartHelper.preco(this@toPedidoItemViewModel)
        this.quantidade = quantidade
        observacao = this@toPedidoItemViewModel.observacao
        produtoId = id
        produtoNome = nome
        descricao = this@toPedidoItemViewModel.descricao
        acompanhamentos = null
        produtoItem = this@toPedidoItemViewModel
        precoEmbalagem = valorEmbalagem
        delivery = this@toPedidoItemViewModel.delivery
        cupomId = this@toPedidoItemViewModel.cupomId
        pontos = this@toPedidoItemViewModel.pontos
        nivel = this@toPedidoItemViewModel.nivel
        fidelidadeProdutoPremioId = this@toPedidoItemViewModel.fidelidadeProdutoPremioId
        fidelidadeModeloPontosId = this@toPedidoItemViewModel.fidelidadeModeloPontosId
        categoriaId = this@toPedidoItemViewModel.categoriaId

        acompanhamentos = listOf()
        beneficioAtivo = this@toPedidoItemViewModel.beneficioAtivo
        fidelidadeBeneficioId = this@toPedidoItemViewModel.fidelidadeBeneficioId
        pedidoRepetido = this@toPedidoItemViewModel.pedidoRepetido

        // Collects one accompaniment per item across all given groups, in group order and then
        // item order; a group whose itens is null adds nothing.
        val listaAcompanhamento: MutableList<AcompanhamentoItemViewModel> = mutableListOf()
        // The accompaniment quantity is item.quantidade when it is above zero, and 1 otherwise:
        // null gives 1, 0 gives 1, 3 gives 3.
        grupos.forEach { grupo ->
            grupo.itens?.forEach { item ->
                listaAcompanhamento.add(AcompanhamentoItemViewModel(item.codigo, item.descricao, item.nome, item.valor, 0.0, if ((item.quantidade
                                ?: 0) > 0) item.quantidade!! else 1, true, "", grupo.nome ?: "", item.valorDelivery, item.delivery, item.grupoId, grupo.tipoCalculoCustomizacao, grupo.promocional))
            }
        }
        // Assigned last, so it replaces the empty list set above; an empty grupos list leaves
        // acompanhamentos as an empty list.
        acompanhamentos = listaAcompanhamento
    }
}

/**
 * A null receiver gives an empty list, and each product is wrapped with the same placeholderImage.
 */
fun List<ProdutosItem>?.toListProdutoItemData(placeholderImage: String?): List<CardapioProdutoItemData> {
    return this?.map {
        CardapioProdutoItemData(it, placeholderImage = placeholderImage)
    } ?: listOf()
}

fun List<CategoriasItem>?.toListCategoriaItemData(placeholderImage: String?): List<ListItem> {
    return this?.map {
        // The checks run in order, so a category flagged both premio and ultimoPedido becomes a
        // prize row; a null flag counts as false.
        when {
            it.premio == true -> CardapioPremioItemData(it.produtos)
            // A reorder category must carry a non-null produtos list, or the !! throws a
            // NullPointerException.
            it.ultimoPedido == true -> RefazerPedido(it.produtos!!)
            else -> CardapioCategoriaItemData(it, it.produtos.toListProdutoItemData(placeholderImage))
        }
    } ?: listOf()
}

/**
 * For every stored order entry, each product with the same id in any category gets one more in
 * quantidadeCarrinho. Counts add to the value already held, so two stored entries for product 7
 * raise it by 2, and a product listed in two categories is raised in both. A null result from
 * retornarPedidos changes nothing.
 */
fun List<CardapioCategoriaItemData>.atualizarComDadosPedido(context: Context) {
    SharedLocalBD.retornarPedidos(context)?.forEach { p ->
        this.forEachIndexed { categoriaIndex, cardapioCategoriaItemData ->
            cardapioCategoriaItemData.produtos.forEachIndexed { produtoIndex, cardapioProdutoItemData ->
                if (p.produtoId == cardapioProdutoItemData.produto.id) {
                    // Indexes back into the same list, so this updates the very object that
                    // cardapioProdutoItemData refers to.
                    this[categoriaIndex].produtos[produtoIndex].quantidadeCarrinho++
                }
            }
        }
    }
}

object CartHelper {

    /**
     * The unit price the cart charges: the promotional one when it is above zero.
     */
    fun preco(produto: ProdutosItem) =
        if ((produto.valorPromocional ?: 0.0) > 0.0) produto.valorPromocional!! else produto.valor

    /**
     * Two cart items are equal when they hold the same product with the same observation (null
     * and "" alike) and the same accompaniments, compared by code in any order.
     */
    fun isEquals(a: PedidoItemViewModel, b: PedidoItemViewModel): Boolean {
        // Accompaniment codes are compared as sorted strings, so [3, 1] equals [1, 3], while
        // duplicates count: [1, 1] differs from [1]. A null list matches an empty one. Price,
        // quantidade and accompaniment quantities are not compared.
        return a.produtoId == b.produtoId &&
                (a.observacao ?: "") == (b.observacao ?: "") &&
                a.acompanhamentos.orEmpty().map { it.codigo.toString() }.sorted() ==
                b.acompanhamentos.orEmpty().map { it.codigo.toString() }.sorted()
    }

    /**
     * The horizontal menu rows for these categories, with each product's quantidadeCarrinho
     * counted from the stored cart. A null list gives null.
     */
    fun categoriasComDadosPedido(context: Context, categorias: List<CategoriasItem>?, placeholder: String?): List<ListItem>? {
        if (categorias == null) return null
        // Builds every row type; no cart counts have been applied yet.
        val lista = categorias.toListCategoriaItemData(placeholder)
        // filterIsInstance returns a new list holding the same row objects, so updating them also
        // changes the rows in lista. Prize and reorder rows keep their data unchanged.
        lista.filterIsInstance<CardapioCategoriaItemData>().atualizarComDadosPedido(context)
        return lista
    }
}
