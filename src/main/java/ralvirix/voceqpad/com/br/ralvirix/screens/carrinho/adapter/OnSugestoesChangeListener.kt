package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

/**
 * Taps on a suggested product: the row itself, or its add button.
 */
interface OnSugestoesChangeListener {
    fun onItemClick(item: ProdutosItem, index: Int)
    fun onItemAdicionado(item: ProdutosItem, index: Int)
}
