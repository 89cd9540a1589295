package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

/**
 * A coupon as the cart screen holds it.
 */
class CupomItem
