package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco

/**
 * Addresses kept on the device while logged out, sent to the user's account.
 */
data class CadastrarEnderecoRequest(
	@SerializedName("Enderecos") val enderecos: ArrayList<Endereco>
): Serializable
