package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Carteira

/**
 * The user's wallets with their balances.
 */
data class ObterExtratoCarteiraResponse(
	@SerializedName("Carteiras") val carteiras: List<Carteira>? = null
): BaseResponse()
