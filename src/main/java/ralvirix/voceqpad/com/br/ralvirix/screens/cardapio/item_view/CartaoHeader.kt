package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Cart row that heads one kind of the user's cards (credit, meal voucher...).
 */
class CartaoHeader(val tipo: String?) : ListItem() {
    override fun getType(): Int {
        return TYPE_CARTAO_HEADER
    }
}
