package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model

import java.io.Serializable

/**
 * A chosen accompaniment of a cart line. tipoCalculoCustomizacao holds a
 * TipoCalculoCustomizacaoEnum value that says how its preco enters the product price.
 */
data class AcompanhamentoItemViewModel(
    var codigo: String? = "",
    var descricao: String? = "",
    var nomeAcompanhamento: String? = "",
    var preco: Double = 0.0,
    var precoTotal: Double = 0.0,
    var quantidade: Int = 1,
    var selecionado: Boolean = false,
    var observacao: String? = "",
    var nomeGrupo: String = "",
    var precoDelivery: Double? = 0.0,
    var delivery: Boolean? = false,
    var grupoId: Int? = null,
    var tipoCalculoCustomizacao: Int? = 0,
    var promocional: Boolean? = false
) : Serializable
