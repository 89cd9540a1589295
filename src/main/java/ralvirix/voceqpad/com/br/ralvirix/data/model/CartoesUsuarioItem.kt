package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user's cards of one kind (tipo), shown under one header.
 */
data class CartoesUsuarioItem(
	@SerializedName("Tipo") val tipo: String? = "",
	@SerializedName("Cartoes") val cartoes: List<CartoesItem>? = null
): Serializable
