package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesUsuarioItem

/**
 * The user's payment cards grouped by kind, the wallets and the card chosen last.
 */
data class ObterCartoesResponse(
	@SerializedName("CartoesUsuario") val cartoesUsuario: List<CartoesUsuarioItem>? = null,
	@SerializedName("Carteiras") val carteiras: List<CartoesUsuarioItem>? = null,
	@SerializedName("CartaoSelecionado") val cartaoSelecionado: CartoesItem? = null
): BaseResponse()
