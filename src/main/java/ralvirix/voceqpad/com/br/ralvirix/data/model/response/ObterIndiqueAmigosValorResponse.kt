package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Referral reward: its value and the ids of the reward type and of the referrer's coupon value type.
 */
data class ObterIndiqueAmigosValorResponse(
	@SerializedName("ValorIndicacao") val valorIndicacao: Double? = null,
	@SerializedName("TipoRecompensaIndicacaoId") val tipoRecompensaIndicacaoId: Int? = null,
	@SerializedName("TipoValorCupomIndicadorId") val tipoValorCupomIndicadorId: Int? = null
): BaseResponse()
