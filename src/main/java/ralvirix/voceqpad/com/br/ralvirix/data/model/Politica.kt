package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A policy the user must accept; tipo identifies it when accepting.
 */
data class Politica(
	@SerializedName("Tipo") val tipo: Int = 0,
	@SerializedName("Titulo") val titulo: String? = "",
	@SerializedName("Descricao") val descricao: String? = ""
): Serializable
