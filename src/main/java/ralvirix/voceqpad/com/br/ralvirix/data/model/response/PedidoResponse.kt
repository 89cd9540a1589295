package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento

/**
 * A placed order: its establishment, items, payment outcome and totals. statusPagamento holds a
 * StatusPagamento value. Every field has a default, so Gson keeps them for absent keys.
 */
data class PedidoResponse(
	@SerializedName("Estabelecimento") val estabelecimento: Estabelecimento = Estabelecimento(),
	@SerializedName("ComandaBalcaoId") val comandaBalcaoId: Int = 0,
	@SerializedName("PedidoItems") val pedidoItems: List<PedidoItem> = listOf(),
	@SerializedName("StatusPagamento") val statusPagamento: Int = 0,
	@SerializedName("ErroPagamento") var erroPagamento: String? = null,
	@SerializedName("ModalidadeId") val modalidadeId: Int = 0,
	@SerializedName("TipoFalhaPedido") val tipoFalhaPedido: Int? = null,
	@SerializedName("ValorPago") val valorPago: Double = 0.0,
	@SerializedName("ValorDesconto") val valorDesconto: Double = 0.0,
	@SerializedName("ValorTotal") val valorTotal: Double = 0.0,
	@SerializedName("TipoPagamento") val tipoPagamento: Int = 0,
	@SerializedName("BandeiraCartao") val bandeiraCartao: String = "",
	@SerializedName("DataPedido") val dataPedido: String? = null,
	@SerializedName("Status") val status: String? = null
): BaseResponse()
