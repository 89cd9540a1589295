package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * A product of an E-goi cart or order; property names are the E-goi JSON keys.
 */
data class ProdutoEgoi(
    var product_identifier: String,
    var name: String,
    var description: String,
    var price: Double,
    var sale_price: Double
): Serializable
