package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Boost of a loyalty level for an order placed within periodoProximoPedido of the previous one.
 */
data class EstagioBoostIntervaloPontos(
	@SerializedName("FidelidadeConfiguracaoBoostId") val fidelidadeConfiguracaoBoostId: Int? = null,
	@SerializedName("PeriodoProximoPedido") val periodoProximoPedido: String? = null,
	@SerializedName("Valor") val valor: Double? = null
): Serializable
