package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

/**
 * The PIX payment layout the cart screen holds.
 */
class LayoutPix
