package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Registration state of the user; statusCadastro 2 means the phone is still to be confirmed.
 */
data class CadastroUsuarioResponse(
	@SerializedName("StatusCadastro") var statusCadastro: Int? = 0,
	@SerializedName("UsuarioId") var usuarioId: Int? = null
): BaseResponse()
