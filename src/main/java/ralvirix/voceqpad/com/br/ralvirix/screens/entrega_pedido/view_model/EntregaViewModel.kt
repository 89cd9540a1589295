package ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model

import java.io.Serializable

/**
 * Texts of the delivery-address step: guidance, an example and a warning, plus the address fields
 * the establishment asks for.
 */
data class EntregaViewModel(
    var orientacao: String?,
    var exemplo: String?,
    var atencao: String?,
    var campos: List<String>? = null
) : Serializable
