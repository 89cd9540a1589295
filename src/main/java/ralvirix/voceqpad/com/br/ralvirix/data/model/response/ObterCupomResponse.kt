package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons

/**
 * One coupon of the user's account, by its id.
 */
data class ObterCupomResponse(
	@SerializedName("Cupom") val cupom: Cupons? = null
): BaseResponse()
