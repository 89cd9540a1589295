package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.Produto
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * List row for one product of a plain category.
 */
class ItemProduto(val produto: Produto) : ListItem() {
    override fun getType(): Int {
        return TYPE_PRODUTO
    }
}
