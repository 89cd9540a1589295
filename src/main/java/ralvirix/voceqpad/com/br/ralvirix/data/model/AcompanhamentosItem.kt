/*
 * Gson-mapped, Serializable add-on group holding its ItensItem options with Minimo and Maximo
 * bounds; since itens has no default, Gson cannot call a no-arg constructor, so the other defaults
 * may not apply and absent fields can be null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AcompanhamentosItem(
	@SerializedName("Maximo") val maximo: Int? = 0,
	@SerializedName("Itens") val itens: List<ItensItem>?,
	@SerializedName("StatusId") val statusId: Boolean = false,
	@SerializedName("Checkbox") val checkbox: Boolean? = false,
	@SerializedName("Minimo") val minimo: Int? = 0,
	@SerializedName("Nome") val nome: String? = "",
	@SerializedName("TipoCalculoCustomizacao") val tipoCalculoCustomizacao: Int? = 0,
	@SerializedName("Promocional") val promocional: Boolean? = false
): Serializable
