package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * The scheduling slot chosen for an order.
 */
data class AgendamentoRequest(
	@SerializedName("HorarioId") val horarioId: Int,
	@SerializedName("Data") val data: Date
): Serializable
