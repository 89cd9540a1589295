package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco

/**
 * The addresses as stored on the account, each with the idLocal it was sent with and the
 * enderecoId the server gave it, and the id of the account's delivery address.
 */
data class CadastrarEnderecoResponse(
	@SerializedName("Enderecos") val enderecos: List<Endereco>? = null,
	@SerializedName("EnderecoDeliveryId") val enderecoDeliveryId: Int? = null
): BaseResponse()
