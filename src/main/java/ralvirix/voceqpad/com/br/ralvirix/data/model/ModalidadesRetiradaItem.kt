package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A withdrawal modality offered by an establishment. modalidadeRetirada holds a
 * ModalidadeRetirada value and regraDisclaimer a RegraDisclaimerEnum value; valor is its fee.
 */
data class ModalidadesRetiradaItem(
	@SerializedName("ModalidadeRetirada") val modalidadeRetirada: Int? = 0,
	@SerializedName("Nome") val nome: String? = "",
	@SerializedName("Valor") val valor: Double? = 0.0,
	@SerializedName("ValorSemSubsidio") val valorSemSubsidio: Double? = 0.0,
	@SerializedName("ExibirDisclaimer") val exibirDisclaimer: Boolean? = false,
	@SerializedName("RegraDisclaimer") val regraDisclaimer: Int? = 0
): Serializable
