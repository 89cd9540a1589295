package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento

/**
 * One establishment with its menu (categorias, each with its produtos).
 */
data class ObterEstabelecimentoResponse(
	@SerializedName("Estabelecimento") val estabelecimento: Estabelecimento? = null
): BaseResponse()
