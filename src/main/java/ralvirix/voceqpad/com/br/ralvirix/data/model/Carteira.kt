package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A wallet of the user, with its balances; carteiraId goes with the order that uses it.
 */
data class Carteira(
	@SerializedName("CarteiraId") val carteiraId: Int? = null,
	@SerializedName("Saldo") val saldo: Double? = 0.0,
	@SerializedName("FidelidadeSaldo") val fidelidadeSaldo: Double? = 0.0
): Serializable
