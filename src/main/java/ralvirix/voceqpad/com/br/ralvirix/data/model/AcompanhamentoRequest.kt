package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One chosen accompaniment of an ordered product, as sent with the order.
 */
data class AcompanhamentoRequest(
	@SerializedName("Codigo") val codigo: String,
	@SerializedName("Nome") val nome: String?,
	@SerializedName("Valor") val valor: Double,
	@SerializedName("ValorDelivery") val valorDelivery: Double?,
	@SerializedName("Delivery") val delivery: Boolean?,
	@SerializedName("NomeItem") val nomeItem: String?,
	@SerializedName("GrupoId") val grupoId: Int? = null
): Serializable
