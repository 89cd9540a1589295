package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A discount coupon. tipoValor 1 makes valor a fixed amount, anything else a percent of the
 * products. The ...CupomModalidadeRetirada fields discount the fees: type 2 is a percent of
 * them, any other positive type a fixed amount.
 */
data class Cupons(
	@SerializedName("CupomId") val cupomId: Int? = null,
	@SerializedName("Nome") val nome: String? = "",
	@SerializedName("Descricao") val descricao: String? = "",
	@SerializedName("TipoValor") val tipoValor: Int? = 0,
	@SerializedName("Valor") val valor: Double? = 0.0,
	@SerializedName("ValorMaximo") val valorMaximo: Double? = null,
	@SerializedName("TipoValorCupomModalidadeRetirada") val tipoValorCupomModalidadeRetirada: Int? = 0,
	@SerializedName("ValorCupomModalidadeRetirada") val valorCupomModalidadeRetirada: Double? = 0.0,
	@SerializedName("ValorMinimoCupomModalidadeRetirada") val valorMinimoCupomModalidadeRetirada: Double? = 0.0,
	@SerializedName("ValorMaximoCupomModalidadeRetirada") val valorMaximoCupomModalidadeRetirada: Double? = null
): Serializable
