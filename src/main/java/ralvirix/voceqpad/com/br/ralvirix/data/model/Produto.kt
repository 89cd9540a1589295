package ralvirix.voceqpad.com.br.ralvirix.data.model

/**
 * A product row of the vertical menu with the name and id of the category it is listed under.
 */
data class Produto(
	val produtosItem: ProdutosItem,
	val categoria: String,
	val categoriaId: Int,
	val promocional: Boolean?
)
