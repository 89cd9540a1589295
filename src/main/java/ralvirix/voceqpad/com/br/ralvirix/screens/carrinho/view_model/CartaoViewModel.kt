package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem

/**
 * A payment card as a row of the cart's card list.
 */
data class CartaoViewModel(
    val cartao: CartoesItem
) : Serializable
