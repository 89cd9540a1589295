/*
 * Callbacks through which the menu adapters report a product's add, remove or tap to their host.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

interface OnProdutoChangeListener {
    fun onItemAdicionado(produto: ProdutosItem)
    fun onItemRemovido(produto: ProdutosItem)
    fun onItemClick(produto: ProdutosItem)
}
