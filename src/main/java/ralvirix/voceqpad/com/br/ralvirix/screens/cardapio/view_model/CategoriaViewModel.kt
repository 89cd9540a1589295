package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.view_model

/**
 * What a category header shows and how the menu treats the category.
 */
data class CategoriaViewModel(
    val nome: String,
    val promocional: Boolean,
    val cupom: Boolean,
    val premio: Boolean
)
