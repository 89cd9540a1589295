package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

/**
 * The last error the cart screen got from the server.
 */
class ApiError
