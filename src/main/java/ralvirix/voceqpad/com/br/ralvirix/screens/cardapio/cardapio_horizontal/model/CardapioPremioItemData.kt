package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.model

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Row of the horizontal menu built from a prize category; as in the vertical menu, the first
 * product's beneficioAtivo makes it a benefit row.
 */
class CardapioPremioItemData(val produtos: List<ProdutosItem>?) : ListItem() {
    override fun getType(): Int {
        return if (produtos?.firstOrNull()?.beneficioAtivo == true) TYPE_BENEFICIO else TYPE_PREMIO
    }
}
