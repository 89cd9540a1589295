package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * List row built from a category whose products are active benefits.
 */
class BeneficioItem(val produtos: List<ProdutosItem>) : ListItem() {
    override fun getType(): Int {
        return TYPE_BENEFICIO
    }
}
