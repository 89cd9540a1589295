package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A card gateway error reported to the backend's log.
 */
data class MundiPaggiLogErroRequest(
	@SerializedName("ComandaBalcaoId") val comandaBalcaoId: Int? = null,
	@SerializedName("Mensagem") val mensagem: String? = ""
): Serializable
