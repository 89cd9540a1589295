package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A loyalty level: users with at least nivel points get their points multiplied by valor.
 */
data class EstagioBoostPontos(
	@SerializedName("FidelidadeConfiguracaoBoostId") val fidelidadeConfiguracaoBoostId: Int? = null,
	@SerializedName("Nivel") val nivel: Double? = 0.0,
	@SerializedName("Valor") val valor: Double? = null
): Serializable
