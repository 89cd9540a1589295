package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.CartaoViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Cart row for one of the user's cards.
 */
class ItemCartao(val cartao: CartaoViewModel) : ListItem() {
    override fun getType(): Int {
        return TYPE_CARTAO
    }
}
