package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * App settings; validarTelefone tells how the phone number is confirmed.
 */
data class ObterConfiguracoesAppResponse(
	@SerializedName("ValidarTelefone") val validarTelefone: ValidarTelefone? = null
): BaseResponse()

data class ValidarTelefone(
	@SerializedName("ConfirmarTelefonePorWhatsApp") val confirmarTelefonePorWhatsApp: Boolean? = false
): Serializable
