/*
 * List item carrying a product list; getType always reports TYPE_REFAZER_PEDIDO as its view type.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class RefazerPedido(val produtos: List<ProdutosItem>) : ListItem() {
    override fun getType(): Int {
        return TYPE_REFAZER_PEDIDO
    }
}
