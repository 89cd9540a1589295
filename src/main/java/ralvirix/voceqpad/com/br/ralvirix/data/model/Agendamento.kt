package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse

/**
 * Scheduling options of an establishment for one withdrawal modality.
 */
data class Agendamento(
	@SerializedName("Horarios") val horarios: List<HorarioAgendamento>? = null
): BaseResponse()

/**
 * One bookable slot; data is "dd/MM/yyyy" and horario "HH:mm".
 */
data class HorarioAgendamento(
	@SerializedName("HorarioId") val horarioId: Int = 0,
	@SerializedName("Data") val data: String? = "",
	@SerializedName("Horario") val horario: String? = ""
): Serializable
