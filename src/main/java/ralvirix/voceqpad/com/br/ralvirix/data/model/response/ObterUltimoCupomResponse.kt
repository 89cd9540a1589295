package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons

/**
 * The coupon the user registered last at an establishment, if any.
 */
data class ObterUltimoCupomResponse(
	@SerializedName("UltimoCupom") val ultimoCupom: Cupons? = null
): BaseResponse()
