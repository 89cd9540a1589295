package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each property reads its PascalCase JSON key through SerializedName.
 */
data class PedidoItem(
        @SerializedName("ProdutoId") val produtoId: Int,
        @SerializedName("Produto") val produto: String,
        @SerializedName("Quantidade") val quantidade: Int,
        @SerializedName("Descricao") val descricao: String,
        @SerializedName("Valor") val valor: Double,
        @SerializedName("ValorDelivery") val valorDelivery: Double,
        @SerializedName("Delivery") val delivery: Boolean,
        @SerializedName("PedidoId") val pedidoId: Int,
        @SerializedName("TextoAcompanhamento") val textoAcompanhamento: String,
        @SerializedName("Observacao") val observacao: String,
        @SerializedName("Acompanhamentos") val acompanhamentos: List<Accompaniment>,
        @SerializedName("QuantidadeFracionada") val quantidadeFracionada: Boolean,
        @SerializedName("BeneficioId") val beneficioId: Int?,
        @SerializedName("BeneficioAtivo") val beneficioAtivo: Boolean?,
        @SerializedName("RefazerPedido") var refazerPedido: Boolean?
) :Serializable
