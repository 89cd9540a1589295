package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The device's push id, registered on the user's account.
 */
data class CadastrarIdOneSignal(
	@SerializedName("IdOneSignal") val idOneSignal: String
): Serializable
