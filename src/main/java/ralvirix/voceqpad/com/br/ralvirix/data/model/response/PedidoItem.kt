package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

/**
 * Property names double as JSON keys since none carry SerializedName, so renaming one leaves it
 * unset after parsing.
 */
data class PedidoItem(
        val ProdutoId: Int,
        val Produto: String,
        val Quantidade: Int,
        val Descricao: String,
        val Valor: Double,
        val ValorDelivery: Double,
        val Delivery: Boolean,
        val PedidoId: Int,
        val TextoAcompanhamento: String,
        val Observacao: String,
        val Acompanhamentos: List<Accompaniment>,
        val QuantidadeFracionada: Boolean,
        val BeneficioId: Int?,
        val BeneficioAtivo: Boolean?,
        var RefazerPedido: Boolean?
) :Serializable
