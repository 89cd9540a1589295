package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem

/**
 * A product of a horizontal menu row and how many of it the cart holds.
 */
class CardapioProdutoItemData(
    val produto: ProdutosItem,
    val placeholderImage: String? = null,
    var quantidadeCarrinho: Int = 0
)
