package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.ContatoEcommerceBase
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoEgoi

/**
 * An E-goi cart; property names are the E-goi JSON keys.
 */
data class EcommerceEgoiRequest(
    var cart_id: String,
    var cart_total: Double,
    var contact: ContatoEcommerceBase,
    var products: List<ProdutoEgoi>
): Serializable
