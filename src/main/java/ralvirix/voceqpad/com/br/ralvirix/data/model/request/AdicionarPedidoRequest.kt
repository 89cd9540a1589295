package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.Konduto

/**
 * The order sent to the backend, with its products, payment, modality and loyalty data.
 */
data class AdicionarPedidoRequest(
	@SerializedName("Comanda") val comanda: Int?,
	@SerializedName("Cvv") val cvv: String,
	@SerializedName("Cpf") val cpf: Boolean,
	@SerializedName("Produtos") val produtosItem: ArrayList<ProdutosItemRequest>,
	@SerializedName("CartaoId") val cartaoId: Int,
	@SerializedName("EstabelecimentoId") val estabelecimentoId: Int,
	@SerializedName("TipoPagamento") val tipoPagamento: Int,
	@SerializedName("ModalidadeRetirada") val modalidadeRetirada: Int,
	@SerializedName("EnderecoId") val enderecoId: Int,
	@SerializedName("CupomId") val cupomId: Int,
	@SerializedName("ModalidadeRetiradaValor") val modalidadeRetiradaValor: Double,
	@SerializedName("ModalidadeRetiradaValorSemSubsidio") val modalidadeRetiradaValorSemSubsidio: Double,
	@SerializedName("BandeiraId") val bandeiraId: Int,
	@SerializedName("BandeiraAlpeId") val bandeiraAlpeId: Int,
	@SerializedName("PagamentoNaEntrega") val pagamentoNaEntrega: Boolean,
	@SerializedName("Troco") val troco: Double,
	@SerializedName("Konduto") val konduto: Konduto?,
	@SerializedName("Ip") val ip: String?,
	@SerializedName("CodigoComanda") val codigoComanda: String,
	@SerializedName("FidelidadeModeloPontosId") val fidelidadeModeloPontosId: Int?,
	@SerializedName("Subtotal") val subtotal: Double?,
	@SerializedName("CardapioAdHoc") val cardapioAdHoc: Boolean?,
	@SerializedName("SessionId") val sessionId: String?,
	@SerializedName("Agendamento") val agendamento: AgendamentoRequest?,
	@SerializedName("TaxaId") val taxaId: Int?,
	@SerializedName("CarteiraId") val carteiraId: Int,
	@SerializedName("TaxaAdhoc") val taxaAdhoc: Double?
): Serializable
