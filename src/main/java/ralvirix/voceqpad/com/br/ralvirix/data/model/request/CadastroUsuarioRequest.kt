package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user's profile, as registered and as kept for the logged-in user. dataNascimento is
 * "dd/MM/yyyy".
 */
data class CadastroUsuarioRequest(
	@SerializedName("UsuarioId") var usuarioId: Int? = null,
	@SerializedName("Nome") var nome: String? = "",
	@SerializedName("SobreNome") var sobreNome: String? = "",
	@SerializedName("Email") var email: String? = "",
	@SerializedName("Cpf") var cpf: String? = "",
	@SerializedName("Telefone") var telefone: String? = "",
	@SerializedName("DataNascimento") var dataNascimento: String? = ""
): Serializable
