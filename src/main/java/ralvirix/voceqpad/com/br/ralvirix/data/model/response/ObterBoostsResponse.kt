/*
 * Gson shapes of the boosts answer. ObterBoostsResponse holds two staged boost groups, each a
 * wrapper whose list sits under the Estagios key, beside the first-purchase boost and the points
 * total.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.BoostPrimeiraCompra
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostIntervaloPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.EstagioBoostPontos

/**
 * Loyalty boosts: the levels by points, the levels by interval between orders, the first-purchase
 * boost and the user's points.
 */
data class ObterBoostsResponse(
	@SerializedName("BoostPontos") val boostPontos: BoostPontos? = null,
	@SerializedName("BoostIntervaloPontos") val bostIntervaloPontos: BoostIntervaloPontos? = null,
	@SerializedName("BoostPrimeiraCompra") val boostPrimeiraCompra: BoostPrimeiraCompra? = null,
	@SerializedName("Pontos") val pontos: Double? = null
): BaseResponse()

/**
 * Wrapper for the JSON nesting of the point stages under Estagios; a missing key leaves estagios
 * null, not an empty list.
 */
data class BoostPontos(
	@SerializedName("Estagios") val estagios: List<EstagioBoostPontos>? = null
): Serializable

/**
 * Same nesting for the interval stages; Gson fills it from the BoostIntervaloPontos key, whatever
 * the holding property is called.
 */
data class BoostIntervaloPontos(
	@SerializedName("Estagios") val estagios: List<EstagioBoostIntervaloPontos>? = null
): Serializable
