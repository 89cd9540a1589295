package ralvirix.voceqpad.com.br.ralvirix.data.view_model

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel

/**
 * A cart line. Every field has a default so it can be built empty and filled in, and so Gson can
 * rebuild it from the stored cart. With quantidadeFracionada, quantidade is in thousandths.
 */
data class PedidoItemViewModel(
    var preco: Double = 0.0,
    var quantidade: Int = 1,
    var observacao: String? = "",
    var produtoId: Int? = 0,
    var produtoNome: String? = "",
    var descricao: String? = "",
    var acompanhamentos: List<AcompanhamentoItemViewModel>? = null,
    var acompanhamentoTexto: String? = "",
    var produtoItem: ProdutosItem? = null,
    var precoEmbalagem: Double? = 0.0,
    var delivery: Boolean = false,
    var cupomId: Int? = 0,
    var pontos: Double? = 0.0,
    var nivel: Double? = 0.0,
    var fidelidadeProdutoPremioId: Int? = 0,
    var fidelidadeModeloPontosId: Int? = 0,
    var fidelidadeBeneficioId: Int? = 0,
    var beneficioAtivo: Boolean? = false,
    var categoriaId: Int? = 0,
    var pedidoRepetido: Boolean? = false,
    var quantidadeFracionada: Boolean = false,
    var produtoCodigoKilo: String? = ""
) : Serializable
