package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento

/**
 * The establishments the app lists.
 */
data class ObterEstabelecimentosResponse(
	@SerializedName("Estabelecimentos") val estabelecimentos: List<Estabelecimento>? = null
): BaseResponse()
