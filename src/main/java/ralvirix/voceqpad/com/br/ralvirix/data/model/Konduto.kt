package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Anti-fraud data sent with an order: the visitor id of this device.
 */
data class Konduto(
	@SerializedName("Visitor") val visitor: String? = ""
): Serializable
