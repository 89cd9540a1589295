package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.view_model.CategoriaViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * List row that opens a category; the menu tabs scroll to it.
 */
class HeaderItem(val categoria: CategoriaViewModel) : ListItem() {
    override fun getType(): Int {
        return TYPE_HEADER
    }
}
