package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.ContatoEcommerceBase
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoEgoi

/**
 * An E-goi order; property names are the E-goi JSON keys.
 */
data class OrderEgoiRequest(
    var cart_id: String,
    var order_id: String,
    var order_total: Double,
    var contact: ContatoEcommerceBase,
    var products: List<ProdutoEgoi>
): Serializable
