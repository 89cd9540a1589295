package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A coupon code the user typed, to register on their account.
 */
data class CadastrarCupomRequest(
	@SerializedName("Codigo") val codigo: String
): Serializable
