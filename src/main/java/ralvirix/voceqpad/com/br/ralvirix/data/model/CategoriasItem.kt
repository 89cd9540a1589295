/*
 * Gson-mapped, Serializable menu category carrying its ProdutosItem list plus flags such as
 * Promocional, UltimoPedido, Cupom and Premio; nome is the only var, so a category's name can
 * change after parsing.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CategoriasItem(
	@SerializedName("Id") val categoriaId: Int? = 0,
	@SerializedName("Nome") var nome: String? = "",
	@SerializedName("Promocional") val promocional: Boolean? = false,
	@SerializedName("UltimoPedido") val ultimoPedido: Boolean? = false,
	@SerializedName("Cupom") val cupom: Boolean? = false,
	@SerializedName("LimiteProduto") val limiteProduto: Int = 0,
	@SerializedName("Produtos") val produtos: List<ProdutosItem>?,
	@SerializedName("Premio") val premio: Boolean? = false
): Serializable
