package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One option of an accompaniment group. The menus build it from its first eight parameters; the
 * cart reads code, name, price and groupId under their Portuguese names, which are aliases of
 * the same stored values. Every parameter has a default, so Gson keeps them for absent keys.
 */
data class ItensItem(
	@SerializedName("AfetaQtd") val afetaQtd: String? = "",
	@SerializedName("Codigo") val code: String? = "",
	@SerializedName("Nome") val name: String? = "",
	@SerializedName("Valor") val price: Double = 0.0,
	@SerializedName("QtdMax") val qtdMax: Double? = 0.0,
	@SerializedName("Selected") val selected: Boolean? = false,
	@SerializedName("QtdMin") val qtdMin: Int? = 0,
	@SerializedName("GrupoId") val groupId: Int? = null,
	@SerializedName("ValorDelivery") val valorDelivery: Double? = 0.0,
	@SerializedName("Delivery") val delivery: Boolean? = false,
	@SerializedName("Quantidade") val quantidade: Int? = 0,
	@SerializedName("Descricao") val descricao: String? = ""
): Serializable {
	val codigo get() = code
	val nome get() = name
	val valor get() = price
	val grupoId get() = groupId
}
