package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A delivery address. enderecoId is the server's id; idLocal marks an address kept on the device
 * while logged out, before the server gave it an id.
 */
data class Endereco(
	@SerializedName("EnderecoId") var enderecoId: Int? = null,
	@SerializedName("IdLocal") var idLocal: Int? = null,
	@SerializedName("Cep") var cep: String? = "",
	@SerializedName("Rua") var rua: String? = "",
	@SerializedName("Numero") var numero: String? = "",
	@SerializedName("Bairro") var bairro: String? = "",
	@SerializedName("Cidade") var cidade: String? = "",
	@SerializedName("Estado") var estado: String? = "",
	@SerializedName("Latitude") var latitude: Double? = 0.0,
	@SerializedName("Longitude") var longitude: Double? = 0.0
): Serializable
