package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Carteira

/**
 * The user's wallet, with its loyalty balance.
 */
data class ObterCarteiraResponse(
	@SerializedName("Carteira") val carteira: Carteira? = null
): BaseResponse()
