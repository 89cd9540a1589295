package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Texts of an establishment's delivery-address step and the address fields it asks for.
 */
data class ObterEntregaResponse(
	@SerializedName("Orientacao") val orientacao: String? = null,
	@SerializedName("Exemplo") val exemplo: String? = null,
	@SerializedName("Atencao") val atencao: String? = null,
	@SerializedName("Campos") val campos: List<String>? = null
): BaseResponse()
