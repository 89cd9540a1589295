package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons

/**
 * The coupons registered on the user's account.
 */
data class ObterCuponsResponse(
	@SerializedName("Cupons") val cupons: List<Cupons>? = null
): BaseResponse()
