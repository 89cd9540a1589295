package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

/**
 * How the payment was picked in the cart: a saved card, or payment on delivery. The presenter
 * compares the tipo it is handed with value.
 */
enum class TipoSelecaoCarteira(val value: Int) {
    Cartao(1),
    Entrega(2)
}
