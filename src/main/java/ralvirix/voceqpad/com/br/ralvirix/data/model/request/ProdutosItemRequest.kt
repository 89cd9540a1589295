/*
 * Holds one product line of the order body, and Gson uses each field's SerializedName as its JSON
 * key. The quantity, unit value, packaging value and chosen accompaniments travel with the coupon
 * and loyalty ids. The loyalty model and prize ids default to 0, and the other optional ids
 * default to null. It is a plain class, not a data class, so it has no generated equals or copy.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentoRequest

/**
 * One ordered product. The cart hands a nullable name; it is kept as "" when null, so nome is
 * never null.
 */
class ProdutosItemRequest(
	@SerializedName("ProdutoId") val produtoId: Int?,
	@SerializedName("Observacao") val observacao: String?,
	@SerializedName("Id") val id: Int,
	@SerializedName("CodigoKilo") val codigoKilo: String,
	@SerializedName("Quantidade") val quantidade: Int,
	@SerializedName("Acompanhamentos") val acompanhamentos: List<AcompanhamentoRequest>,
	@SerializedName("Valor") val valor: Double,
	@SerializedName("ValorEmbalagem") val valorEmbalagem: Double?,
	@SerializedName("Delivery") val delivery: Boolean,
	nome: String?,
	@SerializedName("QuantidadeFracionada") val quantidadeFracionada: Boolean,
	@SerializedName("CupomId") val cupomId: Int? = null,
	@SerializedName("FidelidadeModeloPontosId") val fidelidadeModeloPontosId: Int = 0,
	@SerializedName("FidelidadeProdutoPremioId") val fidelidadeProdutoPremioId: Int = 0,
	@SerializedName("FidelidadeBeneficioId") val fidelidadeBeneficioId: Int? = null,
	@SerializedName("BeneficioAtivo") val beneficioAtivo: Boolean? = null,
	@SerializedName("PedidoRepetido") val pedidoRepetido: Boolean? = null
): Serializable {
	/**
	 * The constructor's nome is only a parameter. This body property is the field Gson writes
	 * under "Nome".
	 */
	@SerializedName("Nome") val nome: String = nome ?: ""
}
