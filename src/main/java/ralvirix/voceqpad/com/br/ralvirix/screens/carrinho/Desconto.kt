package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

/**
 * A discount as the cart screen holds it.
 */
class Desconto
