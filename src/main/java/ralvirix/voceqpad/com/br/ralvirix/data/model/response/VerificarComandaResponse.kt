package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Whether the order (comanda) has reached the establishment's system.
 */
data class VerificarComandaResponse(
	@SerializedName("ComandaIntegrada") val comandaIntegrada: Boolean = false
): BaseResponse()
