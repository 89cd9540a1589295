package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder.CardapioProdutoItemData
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Row of the horizontal menu: one category with its products in a horizontal list.
 */
class CardapioCategoriaItemData(
    val categoria: CategoriasItem,
    val produtos: List<CardapioProdutoItemData>
) : ListItem() {
    override fun getType(): Int {
        return TYPE_CATEGORIA
    }
}
