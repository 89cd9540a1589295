package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * The id of the coupon registered on the user's account.
 */
data class CadastrarCupomResponse(
	@SerializedName("CupomId") val cupomId: Int = 0
): BaseResponse()
