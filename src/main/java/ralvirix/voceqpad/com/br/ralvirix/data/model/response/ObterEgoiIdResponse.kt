package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * The push token the server keeps for the user's E-goi contact, null when none.
 */
data class ObterEgoiIdResponse(
	@SerializedName("EgoiPlayerId") val egoiPlayerId: String? = null
): BaseResponse()
