package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A payment card or payment method. The first two parameters come first so a method without a
 * card can be built as CartoesItem("", tipo). valorDesconto is a percent capped at valorMaximo.
 */
data class CartoesItem(
	@SerializedName("Bandeira") val bandeira: String? = "",
	@SerializedName("TipoCartao") val tipoCartao: Int? = 0,
	@SerializedName("CartaoId") val cartaoId: Int? = null,
	@SerializedName("BandeiraId") val bandeiraId: Int? = null,
	@SerializedName("BandeiraAlpeId") val bandeiraAlpeId: Int? = null,
	@SerializedName("PedirCvv") val pedirCvv: Boolean? = false,
	@SerializedName("Desconto") val desconto: Boolean = false,
	@SerializedName("ValorDesconto") val valorDesconto: Double? = 0.0,
	@SerializedName("ValorMaximo") val valorMaximo: Double = 0.0,
	@SerializedName("UsoSaldoTaxaEntrega") val usoSaldoTaxaEntrega: Boolean? = false,
	@SerializedName("Imagem") val imagem: String? = "",
	@SerializedName("Dados") val dados: String? = ""
): Serializable
