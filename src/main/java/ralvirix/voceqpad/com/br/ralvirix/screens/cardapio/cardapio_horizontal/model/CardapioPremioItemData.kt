package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Row of the horizontal menu built from a prize category.
 */
class CardapioPremioItemData(val produtos: List<ProdutosItem>?) : ListItem() {
    override fun getType(): Int {
        return TYPE_PREMIO
    }
}
