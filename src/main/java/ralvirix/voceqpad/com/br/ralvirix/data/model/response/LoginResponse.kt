package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest

/**
 * The logged-in user's profile and registration state.
 */
data class LoginResponse(
	@SerializedName("Usuario") val usuario: CadastroUsuarioRequest? = null,
	@SerializedName("Cadastro") val cadastro: CadastroUsuarioResponse? = null
): BaseResponse()
